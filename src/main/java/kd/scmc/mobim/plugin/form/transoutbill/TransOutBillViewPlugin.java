/*
 * View page plugin of a transfer-out bill that opens entries in the entry view form and names the
 * bill edit form as its edit target.
 */
package kd.scmc.mobim.plugin.form.transoutbill;

import kd.scmc.mobim.plugin.tpl.imtpl.MobImBillInfoPlugin;
import kd.scmc.msmob.common.enums.BillStatusEnum;

/**
 * 移动调出单查看页面插件
 *
 */
public class TransOutBillViewPlugin extends MobImBillInfoPlugin implements ITransOutBillPagePlugin {

	public String getEntryFormKey() {
		String entryKey = getEntryEntity();
		return getEntryViewFormKey(entryKey);
	}

	public String getEditFormId() {
		return getBillEditFormKey();
	}

	@Override
	public void setBillStatus() {
		super.setBillStatus();
		String billStatus = (String) getModel().getValue("billstatus");
		// After the parent sets the status buttons, an audited bill also shows the unaudit button;
		// other statuses leave it as the parent set it.
		if (BillStatusEnum.AUDIT.getValue().equals(billStatus)) {
			this.getView().setVisible(Boolean.TRUE, new String[] { "buttonunaudit" });
		}
	}
	
	

}
