// Stand-in for the platform class kd.bos.servicehelper.MetadataServiceHelper: an entity's type, as the store knows it.
package kd.bos.servicehelper;

import kd.bos.entity.MainEntityType;
import kd.bos.standin.Store;

public class MetadataServiceHelper {

    public static MainEntityType getDataEntityType(String entity) {
        return Store.get().type(entity);
    }
}
