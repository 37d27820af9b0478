/*
 * Reacts to entry-field edits on the bill after the base handler has run, and ignores header-level
 * changes. For an entry change it takes the edited row from the calculated PC-side entity. It then
 * branches on the mobile field name: a material change recomputes the row amount and a warehouse
 * change clears both location fields. The amount is qty times price, rounded half-up to the
 * settlement currency's amount precision, or to 2 decimals when there is no currency.
 */
package kd.scmc.mobim.plugin.form.handler.locationbill;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.scmc.mobim.plugin.form.handler.ImBillChangedHandler;
import kd.scmc.msmob.business.helper.change.context.PropertyChangedContext;

/**
 * 货位调整单移动端字段变化处理器
 */
public class LocationBillChangeHandler extends ImBillChangedHandler {
	/**
	 * 明细字段值改变触发
	 */
	@Override
	public void onPropertyChanged(PropertyChangedContext context) {
		// The base handler runs first, so its changes are already on the calculated entity before
		// the row is read here.
		super.onPropertyChanged(context);
		if (context.isMain()) {// 主单据动作，不做处理
			return;
		}

		// The branch uses the mobile field name, while the row comes from the PC-side entry
		// collection, so rowIndex must be valid for that collection.
		String key = context.getMobileFieldName();
		int rowIndex = context.getRowIndex();
		DynamicObject pcEntity = context.getCalculatedResult();
		DynamicObjectCollection pcEntrys = pcEntity.getDynamicObjectCollection(context.getPcEntryName());
		DynamicObject entryData = pcEntrys.get(rowIndex);
		switch (key) {
		case "material":
			this.setAmount(pcEntity, entryData);
			break;
		case "warehouse":
			this.setLocationIsEnableByWarehouse(entryData);
			break;
		default:
			break;
		}
	}

	/**
	 * Both location and outlocation are emptied whenever the warehouse changes, so no location
	 * chosen for the earlier warehouse stays on the row.
	 */
	protected void setLocationIsEnableByWarehouse(DynamicObject entryData) {
		entryData.set("location", null);
		entryData.set("outlocation", null);

	}

	/**
	 * Price is only read here, except when qty is null or zero; then amount and price are both set
	 * to zero.
	 */
	protected void setAmount(DynamicObject pcEntity, DynamicObject entryData) {
		BigDecimal qty = (BigDecimal) entryData.get("qty");
		if (qty == null || BigDecimal.ZERO.compareTo(qty) == 0) {
			entryData.set("amount", BigDecimal.ZERO);
			entryData.set("price", BigDecimal.ZERO);
			return;
		}
		// Example: qty 3, price 2.345 and precision 2 give 7.035, which rounds half-up to 7.04.
		BigDecimal price = entryData.getBigDecimal("price");
		int precision = this.getPrecision(pcEntity);
		BigDecimal allAmount = qty.multiply(price);
		BigDecimal amount = allAmount.setScale(precision, BigDecimal.ROUND_HALF_UP);
		entryData.set("amount", amount);
	}

	/**
	 * Uses the currency's amtprecision as it is, with no range check.
	 */
	private int getPrecision(DynamicObject pcEntity) {
		int precision = 2;
		DynamicObject currency = pcEntity.getDynamicObject("settlescurrency");
		if (currency != null) {
			precision = currency.getInt("amtprecision");
		}
		return precision;
	}

}
