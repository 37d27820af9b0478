// Stand-in for another module's class kd.scmc.msmob.plugin.tpl.basetpl.home.AbstractMobAppHomeBaseTplPlugin: a mobile app's home page.
package kd.scmc.msmob.plugin.tpl.basetpl.home;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.scmc.msmob.common.design.homepage.handle.HomePageBuilder;

/**
 * On opening, the org is set from the user's context org and the page is built: the to-do dates,
 * the rights the page checks (control key to visible), the to-do cards, then the regions of the
 * page's builder. The phone's "chart" call back draws the chart once its data is there; pulling the
 * page down refreshes it; the "more" control opens the page of all menus with the org.
 */
public abstract class AbstractMobAppHomeBaseTplPlugin extends AbstractMobFormPlugin {

    private static final String MORE = "more";

    private static final String CHART = "chart";

    @Override
    public void initialize() {
        super.initialize();
        initEntityPermItem();
    }

    public void initEntityPermItem() {
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(MORE);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        buildHomePage(setOrg(RequestContext.get().getOrgId()));
    }

    public Long setOrg(Long orgId) {
        this.getModel().setValue("org", orgId);
        return orgId;
    }

    protected abstract HomePageBuilder getHomePageBuilder();

    public void buildHomePage(Long orgId) {
        setAgEndBusinessDate();
        checkPermission(orgId).forEach((key, visible) -> this.getView().setVisible(visible, key));
        setToDoBusinessCard(orgId);
        getHomePageBuilder().build();
    }

    public void setAgEndBusinessDate() {
    }

    public Map<String, Boolean> checkPermission(Long org) {
        return new HashMap<>(0);
    }

    public void setToDoBusinessCard(Long orgId) {
    }

    public Object getChartData() {
        return null;
    }

    public void buildHomePageChart() {
    }

    public String getShowBillKey() {
        return null;
    }

    public void refreshData() {
        DynamicObject org = (DynamicObject) this.getModel().getValue("org");
        if (org != null) {
            buildHomePage((Long) org.getPkValue());
        }
    }

    @Override
    public void pullRefresh(EventObject e) {
        refreshData();
    }

    /** Draws the chart when its data is there; else asks to be called back again after the same delay. */
    @Override
    public void clientCallBack(String name) {
        if (!CHART.equals(name)) {
            return;
        }
        if (getChartData() != null) {
            buildHomePageChart();
        } else {
            this.getView().addClientCallBack(CHART, Integer.parseInt(this.getPageCache().get("latencyTime")));
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        if (MORE.equals(((Control) evt.getSource()).getKey())) {
            DynamicObject org = (DynamicObject) this.getModel().getValue("org");
            MobileFormShowParameter parameter = new MobileFormShowParameter();
            parameter.setFormId(getShowBillKey());
            parameter.setCustomParam("orgid", org == null ? null : org.getPkValue());
            parameter.getOpenStyle().setShowType(ShowType.Floating);
            this.getView().showForm(parameter);
        }
    }
}
