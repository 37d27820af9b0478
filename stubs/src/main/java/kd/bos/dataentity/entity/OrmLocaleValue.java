// Stand-in for the platform class kd.bos.dataentity.entity.OrmLocaleValue: a stored text in several languages.
package kd.bos.dataentity.entity;

public class OrmLocaleValue extends LocaleString {

    public OrmLocaleValue(String value) {
        super(value);
    }
}
