// Stand-in for another module's class kd.scmc.msmob.plugin.tpl.basetpl.MobPushTargetBillInfoPlugin: a bill page that can also show a bill just pushed from its sources.
package kd.scmc.msmob.plugin.tpl.basetpl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scmc.msmob.business.helper.BotpHelper;

/** Opened with "pushbill", the key under which a push left its new, unsaved bill, it shows that bill. */
public class MobPushTargetBillInfoPlugin extends MobBizBillInfoTplPlugin {

    @Override
    protected DynamicObject loadBill() {
        String key = getView().getFormShowParameter().getCustomParam("pushbill");
        DynamicObject pushed = key == null ? null : BotpHelper.getPushBill(key, true);
        return pushed == null ? super.loadBill() : pushed;
    }

    /** Whether the page was opened on a pushed bill. */
    public boolean isPush() {
        return getView().getFormShowParameter().getCustomParam("pushbill") != null;
    }
}
