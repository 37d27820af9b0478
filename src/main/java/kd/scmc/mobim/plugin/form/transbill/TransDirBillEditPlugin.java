/*
 * After the base class binds data, reads the loaded bill's billstatus value and passes it with the
 * view to LabelAndToolVisibleUtils, so toolbar and label visibility follow the current status.
 */
package kd.scmc.mobim.plugin.form.transbill;

import java.util.EventObject;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.scmc.mobim.common.utils.LabelAndToolVisibleUtils;

public class TransDirBillEditPlugin extends AbstractMobBillPlugIn {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 根据单据状态动态设置工具栏及标签是否显示
        String billStatus = this.getModel().getDataEntity().getString("billstatus");
        LabelAndToolVisibleUtils.setLabelAndToolVisible(getView(), billStatus);
    }

}
