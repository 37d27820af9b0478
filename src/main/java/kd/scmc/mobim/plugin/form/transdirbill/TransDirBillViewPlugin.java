/*
 * Shows a bill and exposes its edit form key. After data binding, it makes the unaudit button
 * visible when the bill status equals the AUDIT value.
 */
package kd.scmc.mobim.plugin.form.transdirbill;

import java.util.EventObject;

import kd.scmc.mobim.plugin.tpl.imtpl.MobImBillInfoPlugin;
import kd.scmc.msmob.common.enums.BillStatusEnum;

public class TransDirBillViewPlugin extends MobImBillInfoPlugin implements ITransDirBillPagePlugin {

  public String getEditFormId() {
    return getBillEditFormKey();
  }

  @Override
  public void afterBindData(EventObject e) {
    super.afterBindData(e);
    String billStatus = (String) getModel().getValue("billstatus");
    // For any other status the button's visibility is left as it was.
    if (BillStatusEnum.AUDIT.getValue().equals(billStatus)) {
      getView().setVisible(Boolean.TRUE, new String[]{"buttonunaudit"});
    }
  }

}
