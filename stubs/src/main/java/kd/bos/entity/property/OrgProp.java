// Stand-in for the platform class kd.bos.entity.property.OrgProp: a reference to an org.
package kd.bos.entity.property;

public class OrgProp extends BasedataProp {

    public OrgProp(String name, String baseEntityId) {
        super(name, baseEntityId);
    }

    /** The org function the field is limited to: none, as the data file declares an org field by its entity alone. */
    public String getOrgFunc() {
        return null;
    }
}
