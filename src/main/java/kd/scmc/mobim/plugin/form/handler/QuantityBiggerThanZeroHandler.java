/*
 * Keeps an entry's qty from going negative after an edit by resetting it to zero; header edits and
 * other fields are skipped.
 */
package kd.scmc.mobim.plugin.form.handler;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scmc.msmob.business.helper.change.context.PropertyChangedContext;
import kd.scmc.msmob.business.helper.change.handler.IPropertyChangedHandler;

/**
 * 业务单据数量不能为负数处理: 通用检查
 * 	如果修改一行，数量字段为负数，则修改为0
 * 
 */
public class QuantityBiggerThanZeroHandler implements IPropertyChangedHandler {
	
    /**
     * 数量字段关键字段
     */
    private static final String QUANTITY_FIELD = "qty";

    @Override
	public void onPropertyChanged(PropertyChangedContext context) {
		if(context.isMain())
			return;
		String pcFieldName = context.getPcFieldName();
		// The field key comparison ignores case.
		if (!pcFieldName.equalsIgnoreCase(QUANTITY_FIELD)) {
			return;
		}
		
		DynamicObject calculatedResult = context.getCalculatedResult();
		DynamicObject changedEntry = calculatedResult.getDynamicObjectCollection(context.getPcEntryName()).get(context.getRowIndex());
		// Reads qty from the calculated row rather than from the event's new value; for example,
		// -5 becomes 0, while null, zero and positive values are left alone.
		BigDecimal qty = changedEntry.getBigDecimal(QUANTITY_FIELD);
		if (qty != null && BigDecimal.ZERO.compareTo(qty) > 0) {
			changedEntry.set(QUANTITY_FIELD, BigDecimal.ZERO);
		}
	}
	
}
