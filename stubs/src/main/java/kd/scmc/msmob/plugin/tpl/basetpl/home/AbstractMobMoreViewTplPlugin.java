// Stand-in for another module's class kd.scmc.msmob.plugin.tpl.basetpl.home.AbstractMobMoreViewTplPlugin: the page of all of an app's menus.
package kd.scmc.msmob.plugin.tpl.basetpl.home;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.plugin.AbstractMobFormPlugin;

/**
 * On opening, the org is the one the home page passed ("orgid"), else the user's context org; then
 * the page's rights are checked and applied (menu key to visible).
 */
public abstract class AbstractMobMoreViewTplPlugin extends AbstractMobFormPlugin {

    @Override
    public void initialize() {
        super.initialize();
        initEntityPermItem();
    }

    public void initEntityPermItem() {
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        Object orgId = this.getView().getFormShowParameter().getCustomParam("orgid");
        this.getModel().setValue("org", orgId == null ? RequestContext.get().getOrgId() : orgId);
        DynamicObject org = (DynamicObject) this.getModel().getValue("org");
        if (org != null) {
            checkPermission((Long) org.getPkValue()).forEach((key, visible) -> this.getView().setVisible(visible, key));
        }
    }

    public Map<String, Boolean> checkPermission(Long org) {
        return new HashMap<>(0);
    }
}
