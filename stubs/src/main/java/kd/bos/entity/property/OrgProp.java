// Stand-in for the platform class kd.bos.entity.property.OrgProp: a reference to an org.
package kd.bos.entity.property;

public class OrgProp extends BasedataProp {

    public OrgProp(String name, String baseEntityId) {
        super(name, baseEntityId);
    }
}
