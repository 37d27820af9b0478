// Stand-in for the platform class kd.bos.metadata.dao.MetadataDao: reads an entity's designer metadata; the stand-in's come from the data file's "meta".
package kd.bos.metadata.dao;

import kd.bos.metadata.entity.EntityMetadata;

public class MetadataDao {

    /** The stand-in knows an entity's metadata by the entity's number. */
    public static String getIdByNumber(String number, MetaCategory category) {
        return number;
    }

    public static Object readRuntimeMeta(String id, MetaCategory category) {
        return new EntityMetadata(id);
    }
}
