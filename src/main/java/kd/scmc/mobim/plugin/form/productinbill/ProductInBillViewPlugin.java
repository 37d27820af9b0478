/*
 * Detail page of a product-in bill that names its edit form and shows the unaudit button only for
 * audited bills.
 */
package kd.scmc.mobim.plugin.form.productinbill;

import java.util.EventObject;

import kd.scmc.mobim.plugin.tpl.imtpl.MobImBillInfoPlugin;
import kd.scmc.msmob.common.enums.BillStatusEnum;

public class ProductInBillViewPlugin extends MobImBillInfoPlugin implements IProductInBillPagePlugin {

	public String getEditFormId() {
		return "mobim_productbillinedit";
	}


	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		// 判断是否已审核单据，如果为已审核单据，显示反审核按钮
		String billStatus = (String) this.getModel().getValue("billstatus");
		// The button is hidden first on every bind, so a bill that is no longer audited loses the
		// button when data is bound again.
		this.getView().setVisible(Boolean.FALSE, "buttonunaudit");
		if (BillStatusEnum.AUDIT.getValue().equals(billStatus)) {
			this.getView().setVisible(Boolean.TRUE, "buttonunaudit");
		}
	}

}
