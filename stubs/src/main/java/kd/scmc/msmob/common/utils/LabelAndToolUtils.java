// Stand-in for another module's class kd.scmc.msmob.common.utils.LabelAndToolUtils: labels that show a field's value.
package kd.scmc.msmob.common.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;

public class LabelAndToolUtils {

    /** The label shows the name of the base data row that the field holds (empty without one). */
    public static void selBasedataEditLabelValue(IFormView view, String basedataKey, String labelKey) {
        Object value = view.getModel().getValue(basedataKey);
        String name = value instanceof DynamicObject ? ((DynamicObject) value).getString("name") : null;
        MobileControlUtils.updateLabelText(view, labelKey, name == null ? "" : name);
    }
}
