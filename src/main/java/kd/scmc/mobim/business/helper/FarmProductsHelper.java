/*
 * Applies farm-product rules to purchase inbound and purchase receipt bills whose bill type is one
 * of two farm bill types. The material picker is limited to farm-product materials, and each
 * entry's deductible rate is taken from its material's master record. Every public method except
 * isFarmBillType itself first calls isFarmBillType and does nothing for other bills.
 */
package kd.scmc.mobim.business.helper;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

public class FarmProductsHelper {
	private static final String FARMPURBILLTYPENUM = "im_PurInBill_FARM_BT_S";
	private static final String FARMPURRECBILLTYPENUM = "im_PurRecBill_FARM_BT_S";
	
	public static void materialSelect(DynamicObject bill,ListShowParameter showParameter) {
		boolean isFarmBillType = isFarmBillType(bill);
		if (!isFarmBillType) {
			return;
		}
		
		// The filter is appended to the picker's existing list filters, so it narrows them rather
		// than replacing them.
		QFilter qFilter = new QFilter("masterid.farmproducts", "=", Boolean.TRUE);
		showParameter.getListFilterParameter().getQFilters().add(qFilter);
	}

	public static void changeMaterial(DynamicObject bill, DynamicObject material,DynamicObject entry) {
		boolean isFarmBillType = isFarmBillType(bill);
		if (!isFarmBillType) {
			return;
		}
		// Clearing the material also clears the rate, so no rate from the previous material stays
		// on the row.
		if (material==null) {
			entry.set("deductiblerate", null);
			return;
		}
		DynamicObject masterId = material.getDynamicObject("masterid");
		Object deductibleRate = masterId.get("deductiblerate");
		entry.set("deductiblerate", deductibleRate);
	}
	
	public static void setDeductibleRate(DynamicObject data) {
		// Runs only for purchase inbound bills, not receipt bills, even though isFarmBillType
		// accepts both.
		String formId = data.getDataEntityType().getName();
		if (!"im_purinbill".equals(formId)) {
			return;
		}
		boolean isFarmBillType = isFarmBillType(data);
		if (!isFarmBillType) {
			return;
		}
		DynamicObjectCollection entryList = data.getDynamicObjectCollection("billentry");
		for (DynamicObject entry : entryList) {
			DynamicObject materialInfo = entry.getDynamicObject("material");
			if (materialInfo == null) {
				continue;
			}
			BigDecimal entryDeductibleRate = entry.getBigDecimal("deductiblerate");
			// A non-zero rate already on the row is kept, and only a null or zero rate is filled.
			// For example, a row at 0 whose master has 9 becomes 9, while a row at 9 stays 9.
			if (null != entryDeductibleRate && entryDeductibleRate.compareTo(BigDecimal.ZERO) != 0) {
				continue;
			}
			DynamicObject material = materialInfo.getDynamicObject("masterid");
			Object deductibleRate = material.get("deductiblerate");
			if (null == deductibleRate) {
				continue;
			}
			entry.set("deductiblerate", deductibleRate);
		}
	}

	public static boolean isFarmBillType(DynamicObject bill) {
		String formId = bill.getDataEntityType().getName();
		if (!"im_purinbill".equals(formId) && !"im_purreceivebill".equals(formId)) {
			return false;
		}
		DynamicObject billType = bill.getDynamicObject("billtype");
		if (null==billType){
			return false;
		}
		String billTypeNum = billType.getString("number");
		// The form check and the number check are independent, so either farm bill type number
		// passes on either form.
		if (!FARMPURBILLTYPENUM.equals(billTypeNum) && !FARMPURRECBILLTYPENUM.equals(billTypeNum)) {
			return false;
		}
		return true;
	}
}
