/*
 * Detail page of a purchase receive bill that links to the edit form and the entry view form
 * through the page-plugin defaults and reveals the unaudit button for audited bills.
 */
package kd.scmc.mobim.plugin.form.purreceive;

import kd.scmc.mobim.plugin.tpl.imtpl.MobImBillInfoPlugin;
import kd.scmc.msmob.common.enums.BillStatusEnum;

public class PurReceiveBillViewPlugin extends MobImBillInfoPlugin implements IPurReceiveBillPagePlugin {

	public PurReceiveBillViewPlugin() {
		super();
	}

	public String getEditFormId() {
		return this.getBillEditFormKey();
	}

	public String getEntryFormKey() {
		String entryKey = this.getEntryEntity();
		return this.getEntryViewFormKey(entryKey);
	}

	@Override
	public void setBillStatus() {
		super.setBillStatus();
		String billStatus = (String) this.getModel().getValue("billstatus");
		// Other statuses keep whatever visibility the base status setup gave the button.
		if (BillStatusEnum.AUDIT.getValue().equals(billStatus)) {
			this.getView().setVisible(Boolean.TRUE, "buttonunaudit");
		}

	}

}
