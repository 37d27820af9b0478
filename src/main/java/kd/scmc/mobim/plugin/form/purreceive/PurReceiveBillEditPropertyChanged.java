/*
 * Recalculates a purchase receive bill entry after one of its fields changes: first the calculator
 * for the changed field, then base quantity from qty or qtyunit2nd, then system fields over the
 * whole bill.
 */
package kd.scmc.mobim.plugin.form.purreceive;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scmc.mobim.business.helper.QtyAndUnitHelper;
import kd.scmc.mobim.common.design.factory.BillCalcFactory;
import kd.scmc.mobim.common.design.factory.ClacManager;
import kd.scmc.msmob.business.helper.change.context.PropertyChangedContext;
import kd.scmc.msmob.business.helper.change.handler.IPropertyChangedHandler;

public class PurReceiveBillEditPropertyChanged implements IPropertyChangedHandler {
	@Override
	public void onPropertyChanged(PropertyChangedContext context) {
		// Header changes return here, so only entry fields trigger recalculation.
		if (context.isMain()) {
			return;
		}
		int rowIndex = context.getRowIndex();
		// All three steps work on this same bill object, so the system step sees the results of
		// the field and base qty steps.
		DynamicObject pcEntityFromCache = context.getCalculatedResult();
		// 1.根据字段计算
		ClacManager propChangedCalcManager = BillCalcFactory.createPropChangedCalcManager(context.getPcFieldName());
		if (propChangedCalcManager != null) {
			propChangedCalcManager.calculate(pcEntityFromCache, rowIndex);
		}
		// 2.重新计算基本单位
		reCalcBaseQty(context.getPropertyChangedArgs().getProperty().getName(), pcEntityFromCache, rowIndex);
		// 3.系统字段计算
		ClacManager sysCalcManager = BillCalcFactory.createSysCalcManager();
		sysCalcManager.calculate(pcEntityFromCache);
	}

	/**
	 * 根据移动界面字段，重新计算基本单位数量
	 * 
	 * @param mobileFieldName 移动端字段名
	 * @param bill            计算结果
	 * @param rowIndex        行索引
	 */
	private static void reCalcBaseQty(String mobileFieldName, DynamicObject bill, int rowIndex) {
		QtyAndUnitHelper qtyAndUnitHelper = new QtyAndUnitHelper(bill, "billentry");
		// Only qty and qtyunit2nd drive base qty; any other field leaves it unchanged here.
		switch (mobileFieldName) {
		case "qty":
			qtyAndUnitHelper.calcBaseQtyByQty(rowIndex);
			break;
		case "qtyunit2nd":
			qtyAndUnitHelper.calcBaseQtyByQtyunit2nd(rowIndex);
			break;
		default:
			break;

		}
	}
}
