/*
 * Recalculates a bill's billentry rows after entry fields change on the mobile side. calcMainEntry
 * first snapshots the changed values and runs the per-field calculation manager for each change.
 * It then writes the snapshotted values back, recomputes base quantity from the last changed field
 * per row, and finally runs the system-wide calculation. buildCalPropList turns the JSON list of
 * changes into the ChangedField objects that calcMainEntry takes.
 */
package kd.scmc.mobim.business.helper;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.scmc.mobim.common.design.factory.BillCalcFactory;
import kd.scmc.mobim.common.design.factory.ClacManager;
import kd.scmc.mobim.common.utils.MetaUtils;
import kd.scmc.msmob.pojo.ChangedField;

import org.apache.commons.lang3.StringUtils;

/**
 * 单据动态计算 <br>
 * 功能：动态计算当前单据的数量、辅助数量、总价等字段
 */
public class ImBillCalculateHelper {

	private static final Log log = LogFactory.getLog(ImBillCalculateHelper.class);

	/**
	 * 根据变更的字段重新计算单据分录。
	 * 
	 * @param bill 当前的单据
	 * @param changedFields 变更的分录字段
	 * @return 计算之后的单据
	 */
	public static DynamicObject calcMainEntry(DynamicObject bill, List<ChangedField> changedFields) {
		// A null bill is an error, but no changes or an empty entry collection simply return the
		// bill unchanged.
		if (bill == null) {
			String errorMsg = ResManager.loadKDString("BillCalculateHelper.calcMainEntry方法的入参【bill】不能为空。", "BillCalculateHelper_0", "scmc-mobim-form", new Object[0]);
			throw new KDBizException(errorMsg);
		} else if (changedFields == null || changedFields.isEmpty()) {
			return bill;
		} else {
			DynamicObjectCollection billEntry = bill.getDynamicObjectCollection("billentry");
			if (billEntry != null && billEntry.size() != 0) {
				// 事前保存属性值
				Map<ChangedField, Object> changedFieldMap = preCalculate(changedFields, billEntry);

				for (ChangedField entryPropArgs : changedFields) {
					String fieldKey = entryPropArgs.getFieldKey();
					// Changes with an empty key, or a key that is not a billentry field, are
					// skipped. A null manager from the factory also means no per-field calculation
					// for that key.
					if (!StringUtils.isEmpty(fieldKey) && MetaUtils.isExistEntryFieldKey(bill, "billentry", fieldKey)) {
						int rowIndex = entryPropArgs.getRowIndex();
						ClacManager propChangedCalcManager = BillCalcFactory.createPropChangedCalcManager(fieldKey);
						if (propChangedCalcManager != null) {
							propChangedCalcManager.calculate(bill, rowIndex);
						}
					}
				}

				// 事后修改
				afterPropChangedCalc(billEntry, changedFieldMap);
				// One field per row is kept. When several changes hit the same row, the last one in
				// list order is kept.
				Map<Integer, String> lastChangedFieldMap = new HashMap<>(16);

				for (Map.Entry<ChangedField, Object> changedFieldEntry : changedFieldMap.entrySet()) {
					ChangedField changedField = changedFieldEntry.getKey();
					String fieldKey = changedField.getFieldKey();
					int rowIndex = changedField.getRowIndex();
					lastChangedFieldMap.put(rowIndex, fieldKey);
				}

				// Runs after the snapshotted values have been written back and before the system
				// calculation.
				reCalcBaseQty(lastChangedFieldMap, bill);
				ClacManager sysCalcManager = BillCalcFactory.createSysCalcManager();
				sysCalcManager.calculate(bill);
				return bill;
			} else {
				return bill;
			}
		}
	}

	private static void reCalcBaseQty(Map<Integer, String> lastChangedFieldMap, DynamicObject bill) {
		// For example, changes to qty then qtyunit2nd on row 0 leave {0: qtyunit2nd}, so only
		// calcBaseQtyByQtyunit2nd(0) runs. Any field key other than qty or qtyunit2nd triggers
		// nothing.
		QtyAndUnitHelper qtyAndUnitHelper = new QtyAndUnitHelper(bill, "billentry");

		for (Map.Entry<Integer, String> changedFieldEntry : lastChangedFieldMap.entrySet()) {
			int rowIndex = changedFieldEntry.getKey();
			String fieldKey = changedFieldEntry.getValue();
			switch (fieldKey) {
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

	private static Map<ChangedField, Object> preCalculate(List<ChangedField> changedFields, DynamicObjectCollection billEntry) {
		// Insertion order is kept, so the write-back and the choice of the last change per row
		// both follow the order of the given list.
		Map<ChangedField, Object> changedFieldMap = new LinkedHashMap<>(16);

		for (ChangedField entryPropArgs : changedFields) {
			String fieldKey = entryPropArgs.getFieldKey();
			int rowIndex = entryPropArgs.getRowIndex();
			DynamicObject entryRow = billEntry.get(rowIndex);
			// Only fields that exist on that row's type are recorded, so only they are written
			// back later. The row index is used as given and must fall within the entry
			// collection.
			if (StringUtils.isEmpty(fieldKey) || entryRow.getDynamicObjectType().getProperty(fieldKey) == null) {
				continue;
			}
			Object filedValue = entryRow.get(fieldKey);
			changedFieldMap.put(entryPropArgs, filedValue);
		}

		return changedFieldMap;
	}

	private static void afterPropChangedCalc(DynamicObjectCollection billEntry, Map<ChangedField, Object> changedFieldMap) {
		for (Map.Entry<ChangedField, Object> changedFieldEntry : changedFieldMap.entrySet()) {
			ChangedField changedField = changedFieldEntry.getKey();
			String fieldKey = changedField.getFieldKey();
			int rowIndex = changedField.getRowIndex();
			Object fieldValue = changedFieldEntry.getValue();
			DynamicObject entryRow = billEntry.get(rowIndex);
			// Overwrites whatever the calculation managers set on these fields with the value
			// captured before they ran.
			entryRow.set(fieldKey, fieldValue);
		}

	}

	public static List<ChangedField> buildCalPropList(String fieldsStr) {
		List<ChangedField> result = JSON.parseArray(fieldsStr, ChangedField.class);
		// A null parse result becomes an empty list, so calcMainEntry then returns the bill
		// untouched.
		if (result == null) {
			result = new ArrayList<>(10);
		}

		return result;
	}
}
