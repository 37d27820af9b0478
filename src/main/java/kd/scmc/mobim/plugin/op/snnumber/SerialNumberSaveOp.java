/*
 * Runs after the save transaction and mirrors the saved serial number rows onto an
 * sbs_billsnrelation record, then runs the same operation on that record. Operate option variables
 * drive it. The customParams JSON supplies material, unit and qty, and for a new record also the
 * source bill id, type, entry key and entry id. A non-empty snBillId loads that existing relation
 * record instead of creating one. setSerialNumber makes the relation's entry match the incoming
 * rows one to one, and any result of the nested operation goes to processOperationResult.
 */
package kd.scmc.mobim.plugin.op.snnumber;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.scmc.msmob.plugin.tpl.optpl.BaseTplOp;

/**
 * 序列号保存
 */
public class SerialNumberSaveOp extends BaseTplOp {

	@Override
	protected String getOperationKey() {
		// This key is also the operation executed on the relation record in
		// afterExecuteOperationTransaction.
		return "save";
	}

	@Override
	public void afterExecuteOperationTransaction(AfterOperationArgs e) {
		DynamicObject[] dataEntities = e.getDataEntities();
		String operationKey = this.getOperationKey();
		OperateOption option = this.getOperateOption();

		// Only the first data entity is read; any others are ignored.
		DynamicObject entity = dataEntities[0];
		String snBillId = option.getVariableValue("snBillId");
		List<DynamicObject> entices = new ArrayList<>(10);
		DynamicObjectCollection newEntry = entity.getDynamicObjectCollection("entryentity");

		String customParams = option.getVariableValue("customParams");
		Map<String, Object> params = (Map) SerializationUtils.fromJsonString(customParams, HashMap.class);
		Object materialId = params.get("material");
		Object unit = params.get("unit");
		Object qty = params.get("qty");
		DynamicObject dyObj = null;
		// An empty snBillId means no relation exists yet, so a new one is built and linked to the
		// source bill row from the params.
		if (StringUtils.isEmpty(snBillId)) {
			dyObj = BusinessDataServiceHelper.newDynamicObject("sbs_billsnrelation");
			Object billId = params.get("billid");
			Object billType = params.get("billtype");
			Object entryKey = params.get("entrykey");
			Object entryId = params.get("entryid");
			dyObj.set("billid", billId);
			dyObj.set("billtype", billType);
			dyObj.set("entrykey", entryKey);
			dyObj.set("entryid", entryId);

			// Only id, name and number are loaded for the material, which is enough to set the
			// reference.
			DynamicObject materialObj = BusinessDataServiceHelper.loadSingle(materialId, "bd_materialinventoryinfo",
					"id,name,number");
			dyObj.set("material", materialObj);
			dyObj.set("unit", unit);
			dyObj.set("qty", qty);
			setSerialNumber(newEntry, dyObj);
		} else {
			// snBillId must be a numeric text here; anything else makes Long.parseLong throw.
			dyObj = BusinessDataServiceHelper.loadSingle(Long.parseLong(snBillId), "sbs_billsnrelation");
			DynamicObject materialObj = BusinessDataServiceHelper.loadSingle(materialId, "bd_materialinventoryinfo",
					"id,name,number");
			dyObj.set("material", materialObj);
			dyObj.set("unit", unit);
			dyObj.set("qty", qty);
			setSerialNumber(newEntry, dyObj);
		}

		entices.add(dyObj);
		// The same option is passed on, so variables such as customParams also reach the nested
		// save.
		OperationResult operationResult = OperationServiceHelper.executeOperate(operationKey, "sbs_billsnrelation",
				entices.toArray(new DynamicObject[entices.size()]), option);
		if (operationResult != null) {
			this.processOperationResult(operationResult);
		}
	}

	/**
	 * 设置序列号
	 */
	private void setSerialNumber(DynamicObjectCollection newEntry, DynamicObject dyObj) {
		if (dyObj == null)
			return;
		DynamicObjectCollection entry = dyObj.getDynamicObjectCollection("entryentity");
		if (entry == null)
			return;
		int newSize = newEntry.size();
		int oldSize = entry.size();
		// Rows are matched by position. Example: with 3 incoming and 2 existing rows, rows 0 and 1
		// are overwritten with seq 1 and 2, and a third row is added with seq 3.
		for (int i = 0; i < newSize; i++) {
			DynamicObject newObject = newEntry.get(i);
			Object serialnumber = newObject.get("serialnumber");
			if (oldSize > i) {
				DynamicObject oldObject = entry.get(i);
				oldObject.set("snnumber", serialnumber);
				oldObject.set("seq", i + 1);
			} else {
				DynamicObject addNew = entry.addNew();
				addNew.set("snnumber", serialnumber);
				addNew.set("seq", i + 1);
			}
		}
		// Example: with 2 incoming and 5 existing rows, the rows at index 2, 3 and 4 are removed
		// one by one from index 2 until the size is 2.
		if (oldSize > newSize) {
			while (entry.size() > newSize) {
				entry.remove(newSize);
			}
		}
	}

}
