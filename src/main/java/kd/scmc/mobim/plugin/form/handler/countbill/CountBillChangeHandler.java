/*
 * Reacts to edits on count bill entry rows by dispatching on the changed field name. A material
 * change resets unit, quantity and lot number, and then reinitialises the row from the material if
 * one was chosen. A quantity change first checks that a material is present and then recalculates
 * the row. Switching the owner or keeper type to bos_org fills the owner or keeper from the bill's
 * org. Changes reported on the bill header are ignored.
 */
package kd.scmc.mobim.plugin.form.handler.countbill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scmc.im.business.helper.MaterialHelper;
import kd.scmc.im.business.helper.OwnerHelper;
import kd.scmc.mobim.business.helper.CountBillHelper;
import kd.scmc.msmob.business.helper.change.context.PropertyChangedContext;
import kd.scmc.msmob.business.helper.change.handler.IPropertyChangedHandler;

public class CountBillChangeHandler implements IPropertyChangedHandler {
	/**
	 * 数量字段
	 */
	private static final String QUANTITY_FIELD = "qty";

	private static final String QTY_ACC_FIELD = "qtyacc";

	/**
	 * 存货基本信息字段
	 */
	private static final String MATERIAL_FIELD = "material";

	private static final String OWNER_TYPE_FIELD = "ownertype";

	private static final String KEEPER_TYPE_FIELD = "keepertype";

	@Override
	public void onPropertyChanged(PropertyChangedContext propertyChangedContext) {
		final String pcFieldName = propertyChangedContext.getPcFieldName();
		final int rowIndex = propertyChangedContext.getRowIndex();
		final DynamicObject bill = propertyChangedContext.getCalculatedResult();
		final Object newValue = propertyChangedContext.getNewValue();
		final boolean isMain = propertyChangedContext.isMain();

		if (isMain) {
			return;
		}
		// The changed row is fetched from the entry named by the context, at the reported row
		// index.
		final DynamicObject changedEntry = bill
				.getDynamicObjectCollection(propertyChangedContext.getPcEntryName()).get(rowIndex);

		switch (pcFieldName) {
		case MATERIAL_FIELD:
			// 修改存货基本字段时
			changeMaterial(newValue, changedEntry);
			break;
		case QUANTITY_FIELD:
		// Both qty and qtyacc edits lead to the same recalculation.
		case QTY_ACC_FIELD:
			// 修改数量时
			changQty(changedEntry, bill);
			break;
		case OWNER_TYPE_FIELD:
			// 改变货主类型时
			changeOwnerAndKeeperType(newValue, "owner", bill, changedEntry);
			break;
		case KEEPER_TYPE_FIELD:
			// 改变保管者类型时
			changeOwnerAndKeeperType(newValue, "keeper", bill, changedEntry);
			break;
		default:
			break;
		}
	}

	/**
	 * 修改货主类型和保管者类型时的变化
	 * 
	 * @param newValue
	 * @param field
	 * @param bill
	 * @param entry
	 */
	private void changeOwnerAndKeeperType(Object newValue, String field, DynamicObject bill, DynamicObject entry) {
		// Any other type value leaves the owner and keeper untouched.
		if ("bos_org".equals(newValue)) {
			// 组织，自动刷新为组织下的默认组织货主
			DynamicObject org = bill.getDynamicObject("org");
			dealOwnerAndKeeper(org, field, entry);
		}
	}

	/**
	 * 处理更改保管者和货主类型时
	 * 
	 * @param org
	 * @param field
	 * @param entry
	 */
	private void dealOwnerAndKeeper(DynamicObject org, String field, DynamicObject entry) {
		String typeField = "ownertype";
		// The bill's org is required here, because getPkValue is called on it without a null
		// check.
		Long orgId = (Long) org.getPkValue();
		Long ownerId = OwnerHelper.getDefaultOwner(orgId);
		// Keepers are set to the org itself, while owners use the org's default owner; for
		// example, field keeper with org 100 sets the keeper to org 100.
		if ("keeper".equals(field)) {
			typeField = "keepertype";
			ownerId = orgId;
		}
		Object type = entry.get(typeField);
		// The entry's type is read again, so the value is applied only while that type is bos_org.
		if ("bos_org".equals(type)) {
			// 设置货主或保管者
			DynamicObject bosOrg = BusinessDataServiceHelper.loadSingle(ownerId, "bos_org", "id,name,number");
			entry.set(field, bosOrg);
		}
	}

	/**
	 * 修改物料基本信息时变化
	 * 
	 * @param newValue
	 * @param changedEntry
	 */
	private void changeMaterial(Object newValue, DynamicObject changedEntry) {
		// These are cleared first so values tied to the previous material never remain, even when
		// the material is cleared.
		changedEntry.set("unit", null);
		changedEntry.set("qty", null);
		changedEntry.set("lotnumber", null);
		// 如果存货基本信息不为空
		if (newValue != null) {
			CountBillHelper.initDataByMaterial(changedEntry);
		}
	}

	/**
	 * 修改数量时变化
	 */
	private void changQty(DynamicObject changedEntry, DynamicObject bill) {
		// 存货基本信息为空时报错
		DynamicObject materialInvInfo = changedEntry.getDynamicObject("material");
		if (materialInvInfo == null) {
			throw new KDBizException(ResManager.loadKDString("请先选择物料信息", "CountBillEntryEditPlugin_0", "scmc-mobim-form", new Object[0]));
		}

		// The second check covers the case where the helper returns no material for the selected
		// entry; both checks show the same message.
		DynamicObject material = MaterialHelper.getMaterialByMatBiz(materialInvInfo);
		if (material == null) {
			throw new KDBizException(ResManager.loadKDString("请先选择物料信息", "CountBillEntryEditPlugin_0", "scmc-mobim-form", new Object[0]));
		}
		// The bill's enablecheck flag is passed through unchanged to the row recalculation.
		boolean enableCheck = bill.getBoolean("enablecheck");
		// 根据数量重新计算分录
		CountBillHelper.calByQty(changedEntry, enableCheck);
	}

}
