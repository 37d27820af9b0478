/*
 * Recalculates a bill's detail row after the user edits its quantity field, and ignores header
 * changes and every other field. The work goes through three helpers built over the same bill and
 * its "billentry" rows. They run in a fixed order: the quantity helper fills the row's derived
 * quantities, then its receipt information, and the tax helper runs last.
 */
package kd.scmc.mobim.plugin.form.handler.purinbill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scmc.mobim.business.helper.QtyAndUnitHelper;
import kd.scmc.mobim.business.helper.TaxAlgorithmHelper;
import kd.scmc.msmob.business.helper.change.context.PropertyChangedContext;
import kd.scmc.msmob.business.helper.change.handler.IPropertyChangedHandler;

@Deprecated
public class PurInBillChangedHandler  implements IPropertyChangedHandler {
	
	/**
	 * The one entry field this handler reacts to. It is compared against the PC-side field name
	 * from the context.
	 */
	private static final String QUANTITY_FIELD = "qty";//明细实发数量
	@Override
	public void onPropertyChanged(PropertyChangedContext context) {
		if(context.isMain()){
			return ;
		}
		String propertyName = context.getPcFieldName();
		int changedRowIndex = context.getRowIndex();
		DynamicObject bill = context.getCalculatedResult();
		boolean isMainEntity = context.isMain();
		if (isMainEntity) {
			//目前不处理主字段联动
		}else {
			// A switch on a String throws NullPointerException if the field name is null. Any
			// field other than "qty" falls through and nothing happens.
			switch(propertyName){
			case QUANTITY_FIELD:
				changeQty(changedRowIndex, bill);
				break;
			}
		}
	}

	/**
	 * @param changedRowIndex 变更的行索引
	 * @param bill 单据
	 */
	private void changeQty(int changedRowIndex, DynamicObject bill) {
		// Both helpers wrap the same bill object and the same entry key, so they act on the same
		// row data.
		QtyAndUnitHelper unitAndQtyHelper = new QtyAndUnitHelper(bill, "billentry");
		TaxAlgorithmHelper taxAlgorithm = new TaxAlgorithmHelper(bill, "billentry");
		unitAndQtyHelper.calcPurInEntryInfoByQty(changedRowIndex);//计算基本辅助库存数量和基本实发数量
		unitAndQtyHelper.calcPurRecEntryInfo(changedRowIndex);//计算表体收货信息
		taxAlgorithm.calByQty(changedRowIndex);//税算法计算
	}
}
