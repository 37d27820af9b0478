/*
 * Recalculates amounts on an entry through the quantity-association helper, passing the bill, the
 * entry key and the field key settlecurrency, whenever the registered property changes on an entry
 * row.
 */
package kd.scmc.mobim.plugin.form.handler;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scmc.mobim.business.helper.QtyAssociationPcHelper;
import kd.scmc.msmob.business.helper.change.context.PropertyChangedContext;
import kd.scmc.msmob.business.helper.change.handler.IPropertyChangedHandler;

public class SettleCurrencyPropertyChangedHandler implements IPropertyChangedHandler {

	@Override
	public void onPropertyChanged(PropertyChangedContext propertyChangedContext) {
		boolean isMain = propertyChangedContext.isMain();
		// Changes reported on the bill header are skipped, so only entry edits trigger
		// recalculation.
		if (isMain) {
			return;
		}
		DynamicObject dataEntity = propertyChangedContext.getCalculatedResult();
		String pcEntryKey = propertyChangedContext.getPcEntryName();
		QtyAssociationPcHelper.calAllamoutByQTYChange(dataEntity, pcEntryKey, "settlecurrency");
	}
}
