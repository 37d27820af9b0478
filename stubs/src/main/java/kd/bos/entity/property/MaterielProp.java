// Stand-in for the platform class kd.bos.entity.property.MaterielProp: a field that refers to a material.
package kd.bos.entity.property;

public class MaterielProp extends BasedataProp {
}
