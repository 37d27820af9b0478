// Stand-in for another module's page mob_save_scheme: asks for the name a scheme is saved under.
package kd.scmc.msmob.plugin.scheme;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractMobFormPlugin;

/**
 * Opens with the name given as "name"; the user may change the field "name". "btnok" gives the opener
 * {type: "1", name} and closes; closed otherwise, the page gives {type: "0"}.
 */
public class MobSaveSchemePlugin extends AbstractMobFormPlugin {

    @Override
    public void registerListener(EventObject e) {
        addClickListeners("btnok");
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        getModel().setValue("name", getView().getFormShowParameter().getCustomParam("name"));
        getView().returnDataToParent(answer("0"));
    }

    @Override
    public void click(EventObject e) {
        if ("btnok".equals(((Control) e.getSource()).getKey())) {
            Map<String, String> answer = answer("1");
            answer.put("name", (String) getModel().getValue("name"));
            getView().returnDataToParent(answer);
            getView().close();
        }
    }

    private static Map<String, String> answer(String type) {
        Map<String, String> answer = new HashMap<>();
        answer.put("type", type);
        return answer;
    }
}
