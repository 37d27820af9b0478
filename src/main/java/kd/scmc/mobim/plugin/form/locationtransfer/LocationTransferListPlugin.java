/*
 * Narrows the mobile list of location-transfer bills to one organization when the page was opened
 * with an "orgBillNo" custom parameter, matching that value against the organization number.
 */
package kd.scmc.mobim.plugin.form.locationtransfer;

import java.util.List;

import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.MobileListShowParameter;
import kd.bos.list.plugin.AbstractMobListPlugin;
import kd.bos.orm.query.QFilter;

@Deprecated
public class LocationTransferListPlugin extends AbstractMobListPlugin {
	
	public void setFilter(SetFilterEvent e) {
		MobileListShowParameter parameter = (MobileListShowParameter) this.getView().getFormShowParameter();
		Object org = parameter.getCustomParam("orgBillNo");
		// An absent or empty parameter leaves the list unfiltered. Otherwise an org.number
		// equality filter is appended to the filters already in the event.
		if (!ObjectUtils.isEmpty(org)) {
			List<QFilter> list = e.getQFilters();
			QFilter filter = new QFilter("org.number", "=", org);
			list.add(filter);
		}
	}
}
