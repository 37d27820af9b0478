/*
 * Bill page plugin that, after data binding, passes the bill's "billstatus" value to a utility
 * that sets which labels and toolbar items are visible.
 */
package kd.scmc.mobim.plugin.form.inbill;

import java.util.EventObject;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.scmc.mobim.common.utils.LabelAndToolVisibleUtils;

public class ProductInBillEditPlugin extends AbstractMobBillPlugIn {
	
	 @Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		String billStatus = this.getModel().getDataEntity().getString("billstatus");
		LabelAndToolVisibleUtils.setLabelAndToolVisible(this.getView(),billStatus);
	}

}
