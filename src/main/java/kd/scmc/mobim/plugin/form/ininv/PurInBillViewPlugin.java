/*
 * View page for purchase inbound bills. Entry view and bill edit form keys come from the interface
 * defaults. After base status handling, the unaudit button is made visible when "billstatus"
 * equals the AUDIT enum value.
 */
package kd.scmc.mobim.plugin.form.ininv;

import kd.scmc.mobim.plugin.tpl.imtpl.MobImBillInfoPlugin;
import kd.scmc.msmob.common.enums.BillStatusEnum;

/**
 * @Description: 查看页  -- 采购入库
 */
public class PurInBillViewPlugin extends MobImBillInfoPlugin implements IPurInBillPagePlugin {
	
	public String getEntryFormKey() {
		String entryKey = this.getEntryEntity();
		return this.getEntryViewFormKey(entryKey);
	}
	
	public String getEditFormId() {
		return this.getBillEditFormKey();
	}
	
	@Override
	public void setBillStatus() {
		super.setBillStatus();
		String billStatus = (String)this.getModel().getValue("billstatus");
		// "billstatus" must not be null here, since equals is called on it directly; for other
		// status values the button's visibility is left as base handling set it.
		if(billStatus.equals(BillStatusEnum.AUDIT.getValue())) {
			this.getView().setVisible(Boolean.TRUE,new String[] {"buttonunaudit"});
		}
	}
	
	
	
	
}
