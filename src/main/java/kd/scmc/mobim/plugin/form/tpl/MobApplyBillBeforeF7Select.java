/*
 * Hands F7 lookups on the mobile transfer-application form to the shared transfer-bill listener,
 * passing the current bill so that listener can build its filter.
 */
package kd.scmc.mobim.plugin.form.tpl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.scmc.mobim.plugin.form.applybill.TransBillCommonBeforeF7SelectListener;

public class MobApplyBillBeforeF7Select {
    /**
     * 调拨申请单F7选择事件
     * <p>
     *
     * @param e           BeforeF7SelectEvent对象
     * @param pcEntityKey PC单据标识
     * @param bill        单据
     */
    public void beforeF7Select(BeforeF7SelectEvent e, String pcEntityKey, DynamicObject bill) {
        String key = e.getProperty().getName();
        // Only im_transapply gets the shared filter, and even there the applyuser lookup is left
        // untouched, as are lookups on every other PC entity.
        if ("im_transapply".equals(pcEntityKey) && !"applyuser".equals(key)) {
            TransBillCommonBeforeF7SelectListener selector = new TransBillCommonBeforeF7SelectListener();
            selector.beforeF7Select(e, bill);
        }
    }


}
