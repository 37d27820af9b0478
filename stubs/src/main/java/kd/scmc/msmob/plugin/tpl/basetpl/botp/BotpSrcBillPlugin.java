// Stand-in for another module's class kd.scmc.msmob.plugin.tpl.basetpl.botp.BotpSrcBillPlugin: a list of source bills to tick and push.
package kd.scmc.msmob.plugin.tpl.basetpl.botp;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.standin.Store;
import kd.scmc.msmob.plugin.tpl.basetpl.MobBillListTplPlugin;
import kd.scmc.msmob.plugin.tpl.optpl.botp.BotpPushTplOp;
import kd.scmc.msmob.pojo.PropertyNode;
import kd.scmc.msmob.service.mservice.baseset.impl.DataSourceConfigServiceImpl;

/**
 * Each row can be ticked ("selectedbox") and names its bill ("mobid"); "showentrybox" starts off.
 * The operation "push" (also a click on "push") runs the form's registered push operation, or, where
 * the form registers none, the template's BotpPushTplOp, on the ticked rows; the new, unsaved bill
 * opens in getTargetMobFormKey().
 */
public class BotpSrcBillPlugin extends MobBillListTplPlugin {

    private static final String PUSH = "push";

    public String getTargetMobFormKey() {
        return null;
    }

    public String getMainBizOrgKey() {
        return null;
    }

    public String getEntryEntity() {
        return LIST_ENTRY;
    }

    public Map<String, PropertyNode> getFieldMapping() {
        return new DataSourceConfigServiceImpl().getDataSourceConfig(getView().getFormShowParameter().getFormId()).getFieldMapping();
    }

    @Override
    public void initialize() {
        super.initialize();
        EntityType head = (EntityType) getModel().getDataEntityType();
        Store.declare(head, "showentrybox", "boolean");
        EntityType rows = Store.entry(head, LIST_ENTRY);
        Store.declare(rows, "selectedbox", "boolean");
        Store.declare(rows, "mobid", "long");
        Store.declare(rows, "billentryid", "long");
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        addClickListeners(PUSH);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        getModel().getDataEntity().set("showentrybox", Boolean.FALSE);
        super.afterCreateNewData(e);
    }

    @Override
    public void setModelValue() {
        super.setModelValue();
        for (DynamicObject row : getModel().getEntryEntity(LIST_ENTRY)) {
            row.set("selectedbox", Boolean.FALSE);
            row.set("mobid", row.get("billid"));
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        if (PUSH.equals(((Control) evt.getSource()).getKey())) {
            getView().invokeOperation(PUSH);
        }
    }

    /** The push operation learns the list's entity and its target form. */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs e) {
        super.beforeDoOperation(e);
        AbstractOperate operate = (AbstractOperate) e.getSource();
        if (PUSH.equals(operate.getOperateKey())) {
            operate.getOption().setVariableValue("srcentity", getPcEntityKey());
            operate.getOption().setVariableValue("targetformid", getTargetMobFormKey());
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        super.afterDoOperation(e);
        OperationResult result = e.getOperationResult();
        if (!PUSH.equals(e.getOperateKey()) || !result.isSuccess()) {
            return;
        }
        OperateOption option = ((AbstractOperate) e.getSource()).getOption();
        if (!option.containsVariable("pushbill")) {
            new BotpPushTplOp().execute(new DynamicObject[] {getModel().getDataEntity()}, option, result);
        }
        if (!result.isSuccess()) {
            getView().showTipNotification(result.getMessage());
            return;
        }
        MobileFormShowParameter p = new MobileFormShowParameter();
        p.setFormId(getTargetMobFormKey());
        p.getOpenStyle().setShowType(ShowType.Floating);
        p.setCustomParam("pushbill", option.getVariableValue("pushbill"));
        p.setCustomParam("orgid", getView().getFormShowParameter().getCustomParam("orgid"));
        getView().showForm(p);
    }
}
