// Stand-in for the platform class kd.bos.metadata.entity.EntityItem: one item of an entity's designer metadata, known by its key.
package kd.bos.metadata.entity;

public class EntityItem<T> {

    private final String key;

    public EntityItem(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
