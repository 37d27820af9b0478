// Stand-in for the platform class kd.bos.entity.property.UnitProp: a field that refers to a unit of measure.
package kd.bos.entity.property;

public class UnitProp extends BasedataProp {
}
