// Stand-in for the platform class kd.bos.mvc.form.MobileFormView: a mobile form on screen.
package kd.bos.mvc.form;

import java.util.List;

import kd.bos.form.FormShowParameter;
import kd.bos.form.RefreshResultType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.standin.Session;

public class MobileFormView extends FormView {

    public MobileFormView(Session session, String formId, FormShowParameter parameter, FormView parent, List<AbstractFormPlugin> plugins) {
        super(session, formId, parameter, parent, plugins);
    }

    public void setRefreshResult(String message) {
        note("refresh: " + message);
    }

    /**
     * This stub ignores the delay and the type and records only the message.
     */
    public void setRefreshResult(String message, int delay, RefreshResultType type) {
        setRefreshResult(message);
    }
}
