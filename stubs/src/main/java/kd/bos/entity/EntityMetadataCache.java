// Stand-in for the platform class kd.bos.entity.EntityMetadataCache: an entity's type, as the store knows it.
package kd.bos.entity;

import kd.bos.standin.Store;

public class EntityMetadataCache {

    public static MainEntityType getDataEntityType(String entity) {
        return Store.get().type(entity);
    }
}
