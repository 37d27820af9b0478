/*
 * When an entry's qty changes, QtyAndUnitHelper recomputes the second-unit and base quantities for
 * that row on the calculated entity. This happens after the base handler has run; header changes
 * and other fields stop early.
 */
package kd.scmc.mobim.plugin.form.handler.productinbill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scmc.mobim.business.helper.QtyAndUnitHelper;
import kd.scmc.mobim.plugin.form.handler.ImBillChangedHandler;
import kd.scmc.msmob.business.helper.change.context.PropertyChangedContext;

/**
 * 产品入库单移动端字段变化处理器
 *
 */
public class ProductInBillChangedHandler extends ImBillChangedHandler {

	private static final String QUANTITY_FIELD = "qty";

	@Override
	public void onPropertyChanged(PropertyChangedContext context) {
		super.onPropertyChanged(context);
		if (context.isMain()) {// 主单据动作，不做处理
			return;
		}

		String pcFieldName = context.getPcFieldName();
		// The match ignores case, so "QTY" also passes; pcFieldName must not be null.
		if (!pcFieldName.equalsIgnoreCase(QUANTITY_FIELD)) {
			return;
		}

		int rowIndex = context.getRowIndex();
		String pcEntryKey = context.getPcEntryName();

		DynamicObject pcEntityData = context.getCalculatedResult();

		// The helper works on the calculated entity and entry key, so its results are written back
		// into that data.
		QtyAndUnitHelper qtyAndUnitHelper = new QtyAndUnitHelper(pcEntityData, pcEntryKey);
		qtyAndUnitHelper.calcQtyUnit2ndAndBaseQtyByQty(rowIndex);

	}
}
