// Stand-in for the platform class kd.bos.metadata.entity.EntityMetadata: an entity's designer metadata; the stand-in holds its head.
package kd.bos.metadata.entity;

import java.util.ArrayList;
import java.util.List;

public class EntityMetadata {

    private final String entity;

    public EntityMetadata(String entity) {
        this.entity = entity;
    }

    public List<EntityItem<?>> getItems() {
        List<EntityItem<?>> items = new ArrayList<>();
        items.add(new BillEntity(entity));
        return items;
    }
}
