// Stand-in for the platform class kd.bos.entity.property.MuliLangTextProp: a text field in several languages.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class MuliLangTextProp extends DynamicProperty {
}
