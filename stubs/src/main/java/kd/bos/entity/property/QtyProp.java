// Stand-in for the platform class kd.bos.entity.property.QtyProp: a quantity field.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class QtyProp extends DynamicProperty {
}
