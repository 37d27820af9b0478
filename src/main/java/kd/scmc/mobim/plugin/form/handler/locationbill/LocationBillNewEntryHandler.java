/*
 * Fills defaults on a newly added entry row after the base handler has run. The line type comes
 * from the bill's biztype. Keeper type and owner type are set to "bos_org", and inventory type and
 * status are loaded by number. Keeper and owner are then taken from the bill's org. initEntryRow
 * sets the type fields before dealKeeper and dealOwner read them back, so that order must be kept.
 */
package kd.scmc.mobim.plugin.form.handler.locationbill;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scmc.im.business.helper.OwnerHelper;
import kd.scmc.im.business.helper.linetype.BillTypeMaterialHelper;
import kd.scmc.im.business.helper.linetype.LineTypeParam;
import kd.scmc.mobim.plugin.form.handler.ImBillNewEntryHandler;
import kd.scmc.msmob.business.helper.change.context.RowAddedContext;

public class LocationBillNewEntryHandler extends ImBillNewEntryHandler {
	/**
	 * 新增分录后处理
	 */
	@Override
	public void onEntryRowAdded(RowAddedContext context) {
		super.onEntryRowAdded(context);
		DynamicObject newEntryRowData = context.getNewEntryRowData();// 新增行数据
		DynamicObject calculatedResult = context.getCalculatedResult();// 运行结果
		// The org may be null; it is passed on, so the keeper becomes null and dealOwner clears
		// the owner.
		DynamicObject org = calculatedResult.getDynamicObject("org");
		initEntryRow(calculatedResult, newEntryRowData, org);
	}

	/**
	 * Returns without touching linetype when biztype is null. Otherwise it asks
	 * BillTypeMaterialHelper for the line-type settings of that single biztype id and takes the
	 * default line type from the entry keyed by that id.
	 */
	private void initEntryLineType(DynamicObject bizType, DynamicObject entryData) {
		List<Long> bizTypes = new ArrayList<>();
		if (bizType == null) {
			return;
		}
		Long bizTypeId = (Long) bizType.getPkValue();
		Long lineTypeId = null;
		bizTypes.add(bizTypeId);
		Map<Long, LineTypeParam> lineTypeByBillType = BillTypeMaterialHelper.getLineTypeByBillType(bizTypes);
		if (lineTypeByBillType.size() != 0) {
			LineTypeParam lineTypeParam = lineTypeByBillType.get(bizTypeId);
			lineTypeId = lineTypeParam.getDeafaultLineType();
		}
		// Loads the chosen line type from bd_linetype by its id and puts the full object on the
		// row.
		DynamicObject lineType = BusinessDataServiceHelper.loadSingle(lineTypeId, "bd_linetype");
		entryData.set("linetype", lineType);

	}

	/**
	 * Acts only when ownertype is "bos_org", so a row with any other owner type keeps its owner.
	 * With no org the owner is cleared. Otherwise the org's default owner id from OwnerHelper is
	 * loaded.
	 */
	protected void dealOwner(DynamicObject entryData, DynamicObject org) {
		String field = "ownertype";
		Object ownerType = entryData.get(field);
		String ownerkey = "owner";
		if (!"bos_org".equals(ownerType)) {
			return;
		}
		if (org == null) {
			entryData.set(ownerkey, (DynamicObject) null);
			return;
		}
		Long orgId = (Long) org.getPkValue();
		Object ownerID = OwnerHelper.getOwnerDefValue(orgId);
		// The ownertype value, which can only be "bos_org" at this point, is used as the entity
		// name to load from.
		DynamicObject owner = BusinessDataServiceHelper.loadSingle(ownerID, ownerType.toString());
		entryData.set(ownerkey, owner);
	}

	/**
	 * 初始化货位调整单分录默认值
	 */
	public void initEntryRow(DynamicObject pcEntity, DynamicObject entry, DynamicObject org) {
		// Line type is set first, from the header's biztype, before the type fields below.
		DynamicObject bizType = (DynamicObject) pcEntity.get("biztype");
		this.initEntryLineType(bizType, entry);

		// 货主类型，持有类型，默认给组织
		entry.set("keepertype", "bos_org");
		// Inventory type and inventory status are each found by matching the number field, and the
		// loaded objects are put on the row.
		QFilter invTypeFilter = new QFilter("number", "=", "110");
		DynamicObject invType = BusinessDataServiceHelper.loadSingle("bd_invtype", invTypeFilter.toArray());
		entry.set("invtype", invType);
		QFilter invStatusFilter = new QFilter("number", "=", "110");
		DynamicObject invStatus = BusinessDataServiceHelper.loadSingle("bd_invstatus", invStatusFilter.toArray());
		entry.set("invstatus", invStatus);
		// This must be set before dealOwner, which returns early unless ownertype is "bos_org".
		entry.set("ownertype", "bos_org");
		// Because keepertype was just set to "bos_org", dealKeeper always copies the org here,
		// even when it is null.
		this.dealKeeper(entry, org);
		this.dealOwner(entry, org);
	}

	/**
	 * The keeper follows keepertype. For "bos_org" it is the org; for supplier, customer or a
	 * missing type it is cleared; any other type leaves it as it is.
	 */
	private void dealKeeper(DynamicObject entryData, DynamicObject org) {
		Object keeperTypeObj = entryData.get("keepertype");
		if (keeperTypeObj != null) {
			switch (keeperTypeObj.toString()) {
			case "bos_org":
				entryData.set("keeper", org);
				break;
			case "bd_supplier": // 供应商
			case "bd_customer":// 客户
				entryData.set("keeper", null);
				break;

			default:
				break;
			}
		} else {
			entryData.set("keeper", null);
		}
	}
}
