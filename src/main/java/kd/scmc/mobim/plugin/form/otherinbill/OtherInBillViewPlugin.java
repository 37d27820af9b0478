/*
 * Detail page of an other in-bill: it opens the entry view and bill edit forms from
 * IOtherInBillPagePlugin, and it shows the unaudit button only when billstatus equals the audited
 * status value.
 */
package kd.scmc.mobim.plugin.form.otherinbill;

import java.util.EventObject;

import kd.scmc.mobim.plugin.tpl.imtpl.MobImBillInfoPlugin;
import kd.scmc.msmob.common.enums.BillStatusEnum;

/**
 * 组织外入库表单详情
 */
public class OtherInBillViewPlugin extends MobImBillInfoPlugin implements IOtherInBillPagePlugin {

	@Override
	public String getEntryFormKey() {
		String entryKey = this.getEntryEntity();
		return this.getEntryViewFormKey(entryKey);
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		String billStatus = (String) getModel().getValue("billstatus");
		// The button is hidden first, so any other status, null included, leaves it hidden.
		getView().setVisible(Boolean.FALSE, new String[] {"buttonunaudit"});
		if (BillStatusEnum.AUDIT.getValue().equals(billStatus)) {
			getView().setVisible(Boolean.TRUE, new String[] {"buttonunaudit"});
		}
	}

	@Override
	public String getEditFormId() {
		return this.getBillEditFormKey();
	}

}
