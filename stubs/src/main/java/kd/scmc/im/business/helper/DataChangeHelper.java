// Stand-in for another module's class kd.scmc.im.business.helper.DataChangeHelper: sets model values with or without change handling.
package kd.scmc.im.business.helper;

import kd.bos.entity.datamodel.IDataModel;

public class DataChangeHelper {

    /** False while a value is set without change handling; change handlers read it and skip. */
    public static final ThreadLocal<Boolean> triggerChangeEventLocal = new ThreadLocal<>();

    public static void setValue(IDataModel model, String key, Object value, boolean triggerChangeEvent) {
        setValue(model, key, value, -1, triggerChangeEvent);
    }

    public static void setValue(IDataModel model, String key, Object value, int row, boolean triggerChangeEvent) {
        triggerChangeEventLocal.set(triggerChangeEvent);
        try {
            model.setValue(key, value, row);
        } finally {
            triggerChangeEventLocal.remove();
        }
    }
}
