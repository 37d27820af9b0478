/*
 * Recomputes an entry row's amount when its qty changes: the new qty is multiplied by the row's
 * price and rounded half-up to the amount precision of the bill's settlement currency. Header
 * changes and other fields are ignored.
 */
package kd.scmc.mobim.plugin.form.handler;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.scmc.msmob.business.helper.change.context.PropertyChangedContext;
import kd.scmc.msmob.business.helper.change.handler.IPropertyChangedHandler;

public class ManufactureChangedHandler implements IPropertyChangedHandler {

	@Override
	public void onPropertyChanged(PropertyChangedContext context) {
		if (context.isMain())
			return;
		String pcFieldName = context.getPcFieldName();
		if ("qty".equals(pcFieldName)) {
			changeQty(context);
		}
	}

	private void changeQty(PropertyChangedContext context) {
		DynamicObject calculatedResult = context.getCalculatedResult();
		DynamicObject settleCurrency = calculatedResult.getDynamicObject("settlecurrency");
		int precision = settleCurrency.getInt("amtprecision");
		DynamicObjectCollection entryList = calculatedResult.getDynamicObjectCollection(context.getPcEntryName());
		DynamicObject changeEntry = entryList.get(context.getRowIndex());
		// Uses the new value from the context rather than the row's stored qty; for example, qty 3
		// at price 2.345 with precision 2 gives 7.035, which is stored as 7.04.
		BigDecimal qty = (BigDecimal)context.getNewValue();
		BigDecimal price = changeEntry.getBigDecimal("price");
		BigDecimal amount = qty.multiply(price);
		amount = amount.setScale(precision, RoundingMode.HALF_UP);
		changeEntry.set("amount", amount);
	}
}
