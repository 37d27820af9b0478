/*
 * Keeps entry quantities from going negative. When an entry's qty changes, a null new value is
 * treated as zero, and a negative value resets that row's qty to zero in the calculated result.
 * Header-level changes and all other fields are ignored.
 */
package kd.scmc.mobim.plugin.form.handler.producepick;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.scmc.msmob.business.helper.change.context.PropertyChangedContext;
import kd.scmc.msmob.business.helper.change.handler.IPropertyChangedHandler;

/**
 * 生产领料单移动端字段变化处理器
 *
 */
public class ProducePickBillChangedHandler implements IPropertyChangedHandler {
	private static final String MATERIAL = "material";

	/**
	 * 明细字段值改变触发
	 */
	@Override
	public void onPropertyChanged(PropertyChangedContext context) {
		// Header-level changes return before any entry row is read.
		if (context.isMain()) {// 主单据动作，不做处理
			return;
		}
		DynamicObject calculatedResult = context.getCalculatedResult();// 运行结果
		
		String pcFieldName = context.getPcFieldName();// 字段key
		context.getPropertyChangedArgs().getChangeSet();
		DynamicObjectCollection entryList = calculatedResult
				.getDynamicObjectCollection(context.getPcEntryName());
		// The row is taken from the calculated result's entry collection at the context row index,
		// so the correction lands on that data.
		DynamicObject changeEntry = entryList.get(context.getRowIndex());
		

		switch (pcFieldName) {
		case "qty":
			BigDecimal newValue = (BigDecimal) context.getNewValue();
			if (newValue == null) {
				newValue = BigDecimal.ZERO;
			}
			// Only values strictly below zero are reset. For example, -5 becomes 0, while 0,
			// positive values and null are left as they are.
			if (BigDecimal.ZERO.compareTo(newValue) > 0) {
				changeEntry.set("qty", BigDecimal.ZERO);
			}
			break;
		
		default:
			break;
		}
	}

}
