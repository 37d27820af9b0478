/*
 * After the parent binds data, reads the bill's billstatus and passes it to
 * LabelAndToolVisibleUtils, so label and toolbar visibility follow the bill's status.
 */
package kd.scmc.mobim.plugin.form.outbill;

import java.util.EventObject;

import kd.scmc.im.formplugin.outbill.MaterialReqOutBillPlugin;
import kd.scmc.mobim.common.utils.LabelAndToolVisibleUtils;

public class MaterialReqOutBillEditPlugin extends MaterialReqOutBillPlugin{
    /**
     * <p>根据单据状态设置标签与工具栏的可见性</p>
     *
     * @param e
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        String billStatus = this.getModel().getDataEntity().getString("billstatus");
        LabelAndToolVisibleUtils.setLabelAndToolVisible(this.getView(),billStatus);
    }
}
