/*
 * View page for a sales outbound bill. It links to the edit form and the entry view form, and
 * shows the unaudit button only when the bill status is "C".
 */
package kd.scmc.mobim.plugin.form.saloutbill;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.scmc.mobim.plugin.tpl.imtpl.MobImBillInfoPlugin;

public class SalOutBillViewPlugin extends MobImBillInfoPlugin implements ISalOutBillPagePlugin {

	public String getEditFormId() {
		return getBillEditFormKey();
	}

	public String getEntryFormKey() {
		String entryKey = this.getEntryEntity();
		return this.getEntryViewFormKey(entryKey);
	}

	@Override
	public void setBtnVisible() {
		super.setBtnVisible();
		// 单据状态为C时才显示反审核按钮
		IFormView view = this.getView();
		IDataModel model = this.getModel();
		String billStatus = (String) model.getValue("billstatus");
		if ("C".equals(billStatus)) {
			view.setVisible(Boolean.TRUE, new String[] { "buttonunaudit" });
		} else {
			view.setVisible(Boolean.FALSE, new String[] { "buttonunaudit" });
		}
		// The toolbar is refreshed after the visibility change so the button state appears on the
		// page.
		view.updateView("mtoolbarap");
	}
}
