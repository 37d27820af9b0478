/*
 * Fills in keeper and owner fields on a newly added transfer bill entry after the base new-entry
 * handling has run. For both the in and out sides, the keeper becomes the matching in or out
 * organisation of the bill when its type is bos_org. The owner becomes the default owner of that
 * organisation when its type is bos_org. Which bill field holds the in or out organisation depends
 * on the form id and is resolved by getTransInOrgKey and getTransOutOrgKey. The transit value A or
 * B can swap which organisation is used.
 */
package kd.scmc.mobim.plugin.form.handler;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scmc.im.business.helper.OwnerHelper;
import kd.scmc.msmob.business.helper.change.context.RowAddedContext;

public class TransBillNewEntryHandler extends ImBillNewEntryHandler {

	@Override
	public void onEntryRowAdded(RowAddedContext rowAddedContext) {
		super.onEntryRowAdded(rowAddedContext);
		DynamicObject dynamicObject = rowAddedContext.getNewEntryRowData();
		DynamicObject pcEntity = rowAddedContext.getCalculatedResult();

		dealKeeper(pcEntity, dynamicObject, "keepertype");
		dealKeeper(pcEntity, dynamicObject, "outkeepertype");
		dealOwner(pcEntity, dynamicObject, "ownertype");
		dealOwner(pcEntity, dynamicObject, "outownertype");
	}

	protected void dealOwner(DynamicObject pcEntity, DynamicObject dynamicObject, String field) {
		Object ownerType = dynamicObject.get(field);
		DynamicObject org = null;
		String ownerkey = null;
		switch (field) {
		case "ownertype":
			org = pcEntity.getDynamicObject(getTransInOrgKey(pcEntity.getDataEntityType().getName()));
			ownerkey = "owner";
			break;
		case "outownertype":
			org = pcEntity.getDynamicObject(getTransOutOrgKey(pcEntity.getDataEntityType().getName()));
			ownerkey = "outowner";
			break;
		}
		// Owner types other than bos_org leave the owner untouched, even though the organisation
		// lookup above has already run.
		if (!"bos_org".equals(ownerType)) {// 货主类型不为组织时，跳过此行
			return;
		}
		if (org == null) { // 货主组织不存在，清空货主
			dynamicObject.set(ownerkey, null); // 货主为空
			return;
		}
		// 默认货主由货主组织确定,货主类型为组织的时候
		Long orgId = (Long) org.getPkValue();
		// Example: on a transfer-out bill with transit A, the inbound owner is defaulted from the
		// out organisation, not from the in organisation passed here.
		Object ownerId = getDefaultOwner(pcEntity, ownerkey, orgId);

		// 设置货主
		DynamicObject owner = ownerId == null ? null : BusinessDataServiceHelper.loadSingleFromCache(ownerId, "bos_org");
		dynamicObject.set(ownerkey, owner);
	}

	private Object getDefaultOwner(DynamicObject pcEntity, String ownerKey, Long defOrgId) {
		Object ownerID = null;
		String formId = pcEntity.getDataEntityType().getName();
		switch (formId) {
		case "im_transoutbill":
			// On transfer-out bills in transit state A, the inbound owner follows the outbound
			// organisation; if that organisation is empty, the owner id stays null.
			if ("A".equals(pcEntity.get("transit"))
					&& "owner".equals(ownerKey)) {
				DynamicObject outOrg = pcEntity
						.getDynamicObject(getTransOutOrgKey(pcEntity.getDataEntityType().getName()));
				if (outOrg!=null) {
					ownerID = OwnerHelper.getOwnerDefValue((Long) outOrg.getPkValue());
				}
			} else {
				ownerID = OwnerHelper.getOwnerDefValue(defOrgId);
			}
			break;
		case "im_transinbill":
			// Mirror rule: on transfer-in bills in transit state B, the outbound owner is
			// defaulted from the inbound organisation.
			if ("B".equals(pcEntity.get("transit"))
					&& "outowner".equals(ownerKey)) {
				DynamicObject inOrg = pcEntity
						.getDynamicObject(getTransInOrgKey(pcEntity.getDataEntityType().getName()));
				if (inOrg!=null) {
					ownerID = OwnerHelper.getOwnerDefValue((Long) inOrg.getPkValue());
				}
			} else {
				ownerID = OwnerHelper.getOwnerDefValue(defOrgId);
			}
			break;
		default:
			ownerID = OwnerHelper.getOwnerDefValue(defOrgId);
		}
		return ownerID;
	}

	protected void dealKeeper(DynamicObject pcEntity, DynamicObject dynamicObject, String field) {
		// Convenience overload that always writes the keeper.
		dealKeeper(pcEntity, dynamicObject, field, true);
	}

	/**
	 * With isSetValue false, no field is written and the entry is left unchanged.
	 */
	protected void dealKeeper(DynamicObject pcEntity, DynamicObject dynamicObject, String field, boolean isSetValue) {
		String keeper = "";
		DynamicObject org = null;
		if (field == null) {
			return;
		}
		switch (field) {
		case "outkeepertype":
			keeper = "outkeeper";
			if ("im_transinbill".equals(pcEntity.getDataEntityType().getName())
					&& "B".equals(pcEntity.get("transit"))) {
				org = (DynamicObject) pcEntity.get(getTransInOrgKey(pcEntity.getDataEntityType().getName()));
			} else {
				org = (DynamicObject) pcEntity.get(getTransOutOrgKey(pcEntity.getDataEntityType().getName()));
			}
			break;
		case "keepertype":
		// Any field name other than outkeepertype is treated as the inbound keeper.
		default:
			keeper = "keeper";
			if ("im_transoutbill".equals(pcEntity.getDataEntityType().getName())
					&& "A".equals(pcEntity.get("transit"))) {
				org = (DynamicObject) pcEntity.get(getTransOutOrgKey(pcEntity.getDataEntityType().getName()));

			} else {
				org = (DynamicObject) pcEntity.get(getTransInOrgKey(pcEntity.getDataEntityType().getName()));
			}
		}
		Object keeperTypeObj = dynamicObject.get(field);
		if (keeperTypeObj != null) {
			String keeperType = keeperTypeObj.toString();
			// Only type bos_org sets the keeper. Other non-null types keep the current keeper,
			// while a null type clears it.
			switch (keeperType) {
			case "bos_org":
				if (isSetValue) {
					dynamicObject.set(keeper, org);// 设置保管者
				}
				break;
			default:
				break;
			}
		} else {
			if (isSetValue) {
				dynamicObject.set(keeper, null);
			}
		}
	}

	/**
	 * Returns null for any form id other than the three transfer forms.
	 */
	public String getTransInOrgKey(String pcEntityKey) {
		String inOrgKey = null;
		switch (pcEntityKey) {
		case "im_transoutbill":
			inOrgKey = "inorg";
			break;
		case "im_transinbill":
			inOrgKey = "org";
			break;
		case "im_transdirbill":
			inOrgKey = "inorg";
			break;
		}
		return inOrgKey;
	}

	/**
	 * Returns null for any form id other than the three transfer forms.
	 */
	public String getTransOutOrgKey(String pcEntityKey) {
		String outOrgKey = null;
		switch (pcEntityKey) {
		case "im_transoutbill":
			outOrgKey = "org";
			break;
		case "im_transinbill":
			outOrgKey = "outorg";
			break;
		case "im_transdirbill":
			outOrgKey = "outorg";
			break;
		}
		return outOrgKey;
	}
}
