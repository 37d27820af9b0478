/*
 * Fills owner and keeper defaults on a new entry row after the base handler, but only when the
 * bill has an org. Four type/field pairs are handled. Keeper-side fields copy the org when their
 * type is "bos_org". Owner-side fields look up an owner id from a candidate list and load it from
 * cache. In that list the owners for the org and bill type come first, then the nonzero default
 * owner, then what addCompanyId adds. The first candidate is used, and an empty list throws
 * KDBizException.
 */
package kd.scmc.mobim.plugin.form.handler.productinbill;

import java.util.ArrayList;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scmc.im.business.helper.OwnerHelper;
import kd.scmc.mobim.business.helper.BeforeSelectF7Helper;
import kd.scmc.mobim.plugin.form.handler.ImBillNewEntryHandler;
import kd.scmc.msmob.business.helper.change.context.RowAddedContext;

public class ProductInBillNewEntryHandler extends ImBillNewEntryHandler {
	@Override
	public void onEntryRowAdded(RowAddedContext context) {
		super.onEntryRowAdded(context);
		DynamicObject entry = context.getNewEntryRowData();
		DynamicObject bill = context.getCalculatedResult();
		DynamicObject orgDyc = bill.getDynamicObject("org");
		// Without an org no defaults are set at all, not even the keepers.
		if (orgDyc == null) {
			return;
		}
		// 货主持有默认值
		handleOwnerOrKeeper(orgDyc, bill, entry);
	}

	private void handleOwnerOrKeeper(DynamicObject org, DynamicObject bill, DynamicObject entry) {
		handleOwnerOrKeeperDetail(org, bill, entry, "ownertype", "owner");
		handleOwnerOrKeeperDetail(org, bill, entry, "keepertype", "keeper");
		handleOwnerOrKeeperDetail(org, bill, entry, "outownertype", "outowner");
		handleOwnerOrKeeperDetail(org, bill, entry, "outkeepertype", "outkeeper");
	}

	/**
	 * The type name picks the branch: keepertype and outkeepertype copy the org, while ownertype
	 * and outownertype look up an owner. Any type value other than "bos_org" leaves the field
	 * untouched.
	 */
	private void handleOwnerOrKeeperDetail(DynamicObject org, DynamicObject bill, DynamicObject entry, String type,
			String field) {
		Object typeBaseData = entry.get(type);
		if (type.equals("keepertype") || type.equals("outkeepertype")) {
			if ("bos_org".equals(typeBaseData)) {
				entry.set(field, org);
			}
		} else {
			if ("bos_org".equals(typeBaseData)) {
				Long orgId = (Long) org.getPkValue();
				Object ownerId = this.getOwner(orgId, bill);
				DynamicObject owner = null;
				// When no owner id is found, the field is set to null.
				if (ownerId != null) {
					owner = BusinessDataServiceHelper.loadSingleFromCache(ownerId, "bos_org");
				}
				entry.set(field, owner);
			}
		}
	}

	/**
	 * Order decides the result, because the first item is returned. For example, if getOwners
	 * returns nothing and the default owner is 0, only addCompanyId can fill the list; if it adds
	 * nothing, the exception is thrown. The bill must have a billtype.
	 */
	private Object getOwner(Long orgId, DynamicObject bill) {
		DynamicObject billType = bill.getDynamicObject("billtype");
		ArrayList<Object> list = OwnerHelper.getOwners(orgId, (Long) billType.getPkValue());
		long defaultOwner = OwnerHelper.getDefaultOwner(orgId);
		if (defaultOwner != 0) {
			list.add(defaultOwner);
		}
		BeforeSelectF7Helper.addCompanyId(list, orgId);
		if (list.isEmpty()) {
			throw new KDBizException(
					ResManager.loadKDString("该库存组织没有相关联的核算组织，请联系管理员处理。", "ProductInBillNewEntryHandler_1", "scmc-mobim-form"));
		}
		return list.get(0);
	}
}
