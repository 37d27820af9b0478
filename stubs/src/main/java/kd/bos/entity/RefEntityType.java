// Stand-in for the platform class kd.bos.entity.RefEntityType: the type of a row that a field refers to; every stored entity is one.
package kd.bos.entity;

public class RefEntityType extends EntityType {

    public RefEntityType() {
    }

    public RefEntityType(String name) {
        super(name);
    }
}
