// Stand-in for another module's class kd.scmc.msmob.common.utils.PageUtils: opens a mobile form.
package kd.scmc.msmob.common.utils;

import java.util.Map;

import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;

public class PageUtils {

    /** Opens the form floating, with the given parameters, and the close callback where one is given. */
    public static void showFormPage(IFormView view, String formId, Map<String, Object> customParams, CloseCallBack closeCallBack) {
        MobileFormShowParameter parameter = new MobileFormShowParameter();
        parameter.setFormId(formId);
        if (customParams != null) {
            customParams.forEach(parameter::setCustomParam);
        }
        parameter.getOpenStyle().setShowType(ShowType.Floating);
        if (closeCallBack != null) {
            parameter.setCloseCallBack(closeCallBack);
        }
        view.showForm(parameter);
    }
}
