/*
 * Read-only detail page for an other-outbound bill. Entries open in the view form and editing
 * opens the edit form; the unaudit button is shown once the bill is audited.
 */
package kd.scmc.mobim.plugin.form.otheroutbill;

import kd.scmc.mobim.plugin.tpl.imtpl.MobImBillInfoPlugin;
import kd.scmc.msmob.common.enums.BillStatusEnum;

/**
 * 其他出库单详情插件类
 *
 */
public class OtherOutBillViewPlugin extends MobImBillInfoPlugin implements IOtherOutBillPagePlugin {

	
	public String getEntryFormKey() {
		String entryKey = this.getEntryEntity();
		return this.getEntryViewFormKey(entryKey);
	}

    public String getEditFormId() {
        return getBillEditFormKey();
    }
    
    @Override
	public void setBillStatus() {
		super.setBillStatus();
		String billStatus = (String)this.getModel().getValue("billstatus");
		// 当前已审核的单据设置反审核按钮可见
		if(billStatus.equals(BillStatusEnum.AUDIT.getValue())) {
			this.getView().setVisible(Boolean.TRUE, "buttonunaudit");
		}
	}
}
