// Stand-in for another module's class kd.scmc.msmob.plugin.tpl.basetpl.MobSrcBillBotpListTplPlugin: a list of source bills; tapping one pushes it into a new target bill.
package kd.scmc.msmob.plugin.tpl.basetpl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Botp;
import kd.scmc.msmob.business.helper.BotpHelper;
import kd.scmc.msmob.pojo.PushParams;

/** The new bill, unsaved, opens in the target form that getPushParams names. */
public class MobSrcBillBotpListTplPlugin extends MobBillListTplPlugin {

    protected PushParams getPushParams(int selectedRowIndex) {
        return null;
    }

    @Override
    public void entryRowClick(RowClickEvent e) {
        PushParams params = getPushParams(e.getRow());
        if (params == null) {
            return;
        }
        DynamicObject bill = Botp.push(params.getSrcEntityKey(), params.getSrcMainEntryKey(),
                new QFilter[] {params.getSrcEntityFilter()}, params.getTargetEntityKey());
        if (bill.getDynamicObjectCollection("billentry").isEmpty()) {
            getView().showTipNotification(ResManager.loadKDString("没有可下推的分录。", "MobSrcBillBotpListTplPlugin_0", "scmc-msmob"));
            return;
        }
        MobileFormShowParameter p = new MobileFormShowParameter();
        p.setFormId(params.getTargetMobFormKey());
        p.getOpenStyle().setShowType(ShowType.Floating);
        p.setCustomParam("pushbill", BotpHelper.keepPushedBill(bill));
        p.setCustomParam("orgid", getView().getFormShowParameter().getCustomParam("orgid"));
        getView().showForm(p);
    }
}
