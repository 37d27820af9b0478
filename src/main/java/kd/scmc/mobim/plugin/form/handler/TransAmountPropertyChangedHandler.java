/*
 * Recalculates entry amounts through the quantity-association helper with the settlecurrency key
 * whenever the registered property changes on an entry row. Changes reported on the bill header
 * are skipped.
 */
package kd.scmc.mobim.plugin.form.handler;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scmc.mobim.business.helper.QtyAssociationPcHelper;
import kd.scmc.msmob.business.helper.change.context.PropertyChangedContext;
import kd.scmc.msmob.business.helper.change.handler.IPropertyChangedHandler;

public class TransAmountPropertyChangedHandler implements IPropertyChangedHandler {

	@Override
	public void onPropertyChanged(PropertyChangedContext propertyChangedContext) {
		boolean isMain = propertyChangedContext.isMain();
		if (isMain) {
			return;
		}
		DynamicObject dataEntity = propertyChangedContext.getCalculatedResult();
		String pcEntryKey = propertyChangedContext.getPcEntryName();
		// The helper receives the whole calculated bill and the entry key rather than a single
		// row.
		QtyAssociationPcHelper.calAllamoutByQTYChange(dataEntity, pcEntryKey, "settlecurrency");

	}

}
