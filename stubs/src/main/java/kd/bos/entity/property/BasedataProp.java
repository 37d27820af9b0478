// Stand-in for the platform class kd.bos.entity.property.BasedataProp: a field that refers to a row of another entity.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.standin.Store;

public class BasedataProp extends DynamicProperty {

    private String baseEntityId;

    public BasedataProp() {
    }

    public BasedataProp(String name, String baseEntityId) {
        super(name);
        this.baseEntityId = baseEntityId;
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    public DynamicObjectType getComplexType(Object dataEntity) {
        return getComplexType();
    }

    public DynamicObjectType getComplexType() {
        return Store.get().type(baseEntityId);
    }
}
