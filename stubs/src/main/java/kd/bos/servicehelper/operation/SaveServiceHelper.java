// Stand-in for the platform class kd.bos.servicehelper.operation.SaveServiceHelper: writes rows to the store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Store;

public class SaveServiceHelper {

    public static Object[] save(DynamicObject[] dataEntities) {
        Object[] ids = new Object[dataEntities.length];
        for (int i = 0; i < dataEntities.length; i++) {
            ids[i] = Store.get().save(dataEntities[i]).getPkValue();
        }
        return ids;
    }
}
