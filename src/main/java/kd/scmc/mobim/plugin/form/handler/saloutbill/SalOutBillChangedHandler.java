/*
 * Handles field changes on sales outbound bill entry rows. The base handler runs first, then
 * header-level changes are ignored. For the changed row, a "qty" change recalculates unit and
 * quantity values and then tax figures, and a "material" change resets the row's default tax rate
 * using the bill's "customer" field.
 */
package kd.scmc.mobim.plugin.form.handler.saloutbill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scmc.mobim.business.helper.DefaultTaxRateHelper;
import kd.scmc.mobim.business.helper.QtyAndUnitHelper;
import kd.scmc.mobim.business.helper.TaxAlgorithmHelper;
import kd.scmc.mobim.plugin.form.handler.ImBillChangedHandler;
import kd.scmc.msmob.business.helper.change.context.PropertyChangedContext;

public class SalOutBillChangedHandler extends ImBillChangedHandler {
	
	private static final String QUANTITY_FIELD = "qty";

	@Override
	public void onPropertyChanged(PropertyChangedContext context) {
		super.onPropertyChanged(context);
		// 1: 是否为主界面属性变化
		if (context.isMain()) {
			// Header changes stop here, so only entry-row fields reach the switch below.
			return;
		}
		String pcFieldName = context.getPcFieldName();

		// 2: 分录界面属性变化
		// 变化行下标
		int rowIndex = context.getRowIndex();
		// 当前单据数据
		DynamicObject calculatedResult = context.getCalculatedResult();
		// 变化的分录名称
		String pcEntryName = context.getPcEntryName();
		// 变化分录行实体对象
		DynamicObject entry = calculatedResult.getDynamicObjectCollection(pcEntryName).get(rowIndex);
		// 变化属性 的 当前数据
		Object newValue = context.getNewValue();

		switch (pcFieldName) {
		case QUANTITY_FIELD:
			changQty(rowIndex, calculatedResult);
			break;
		case "material" :
			materialChanged(calculatedResult,newValue,entry);
			break;
		default:
			break;
		}
	}

	private void materialChanged(DynamicObject bill,Object material,DynamicObject entry) {
		// A cleared material arrives as null and is still passed on, so the helper also runs when
		// the material is removed.
		DynamicObject dynMaterial = material == null ? null : (DynamicObject)material;
		DefaultTaxRateHelper.changeMaterial("customer", bill,dynMaterial,entry);
	}
	
	private void changQty(int rowIndex, DynamicObject bill) {
		QtyAndUnitHelper unitAndQtyHelper = new QtyAndUnitHelper(bill, "billentry");
		TaxAlgorithmHelper taxAlgorithm = new TaxAlgorithmHelper(bill, "billentry");
		// Unit and quantity values for the row are recalculated before the tax pass runs on the
		// same row index; both helpers work on "billentry" whatever entry name the context
		// reported.
		unitAndQtyHelper.calcSalOutEntryInfoByQty(rowIndex);
		taxAlgorithm.calByQty(rowIndex);
	}
}
