// Stand-in for another module's class kd.scmc.msmob.pojo.PropertyNode: a bill field that a mobile field maps to, with the entity it sits in.
package kd.scmc.msmob.pojo;

import kd.bos.dataentity.metadata.IDataEntityType;

public class PropertyNode {

    private final String fieldKey;

    private final IDataEntityType type;

    private final PropertyNode parentNode;

    public PropertyNode(String fieldKey, IDataEntityType type, PropertyNode parentNode) {
        this.fieldKey = fieldKey;
        this.type = type;
        this.parentNode = parentNode;
    }

    /** The field's path in the bill: "qty" on the head, "billentry.qty" in an entry. */
    public String getFieldKey() {
        return fieldKey;
    }

    public IDataEntityType getType() {
        return type;
    }

    public PropertyNode getParentNode() {
        return parentNode;
    }
}
