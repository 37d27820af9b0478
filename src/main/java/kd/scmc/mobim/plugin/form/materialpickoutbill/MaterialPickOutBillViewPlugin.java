/*
 * Shows a material pick-out bill on mobile, sending edits to the bill's edit form and revealing
 * the unaudit button once the bill is audited.
 */
package kd.scmc.mobim.plugin.form.materialpickoutbill;

import java.util.EventObject;

import kd.scmc.mobim.plugin.tpl.imtpl.MobImBillInfoPlugin;
import kd.scmc.msmob.common.enums.BillStatusEnum;

/**
 * 领料出库单
 *
 */
public class MaterialPickOutBillViewPlugin extends MobImBillInfoPlugin implements IMaterialPickOutBillPagePlugin {

  public String getEditFormId() {
    return getBillEditFormKey();
  }

  @Override
  public void afterBindData(EventObject e) {
    super.afterBindData(e);

    // 已审核单据显示反审核按钮
    String billStatus = (String) getModel().getValue("billstatus");
    // With the constant on the left, a null billstatus just fails the check; the button is only
    // shown here, never hidden.
    if (BillStatusEnum.AUDIT.getValue()
                            .equals(billStatus)) {
      getView().setVisible(Boolean.TRUE, new String[] { "buttonunaudit" });
    }
  }

}
