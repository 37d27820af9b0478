// Stand-in for the platform class kd.bos.entity.property.BillStatusProp: a bill's status field.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class BillStatusProp extends DynamicProperty {
}
