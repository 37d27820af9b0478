/*
 * After data binding, sets the visibility of labels and toolbar items on a mobile bill page from
 * the bill's billstatus value, through LabelAndToolVisibleUtils.
 */
package kd.scmc.mobim.plugin.form.locationtransfer;

import java.util.EventObject;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.scmc.mobim.common.utils.LabelAndToolVisibleUtils;

@Deprecated
public class LocationTransferEditPlugin extends AbstractMobBillPlugIn {
	
	@Override public void afterBindData(EventObject e) {
		
		super.afterBindData(e);
		String billStatus = this.getModel().getDataEntity().getString("billstatus");
		LabelAndToolVisibleUtils.setLabelAndToolVisible(this.getView(), billStatus);
	}
}
