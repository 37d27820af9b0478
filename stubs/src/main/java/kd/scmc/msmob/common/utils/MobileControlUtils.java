// Stand-in for another module's class kd.scmc.msmob.common.utils.MobileControlUtils: sets the text of a label on a page.
package kd.scmc.msmob.common.utils;

import kd.bos.form.IFormView;
import kd.bos.form.control.Label;

public class MobileControlUtils {

    public static void updateLabelText(IFormView view, String key, String text) {
        Label label = view.getControl(key);
        label.setText(text);
    }
}
