/*
 * Mobile bill view page that opens entries in the entry view form and names the bill edit form as
 * its edit counterpart. For audited bills it shows the unaudit button after the base status
 * handling.
 */
package kd.scmc.mobim.plugin.form.transinbill;

import kd.scmc.mobim.plugin.tpl.imtpl.MobImBillInfoPlugin;
import kd.scmc.msmob.common.enums.BillStatusEnum;

/**
 * 调拨单查看
 */
public class TransInBillViewPlugin extends MobImBillInfoPlugin implements ITransInBillPagePlugin {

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
		String billStatus = (String) this.getModel().getValue("billstatus");
		// Only the audited status shows the button; any other status keeps the visibility the base
		// set.
		if (billStatus.equals(BillStatusEnum.AUDIT.getValue())) {
			this.getView().setVisible(Boolean.TRUE, new String[] { "buttonunaudit" });
		}
	}
}
