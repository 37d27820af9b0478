/*
 * Supplies defaults for a purchase receipt bill, but ignores the type argument and reads each type
 * code from the row itself: "ownertype", "keepertype", "outownertype" or "outkeepertype". Each
 * method maps a code of "bos_org", "bd_customer" or "bd_supplier" to a value. Organizations come
 * from the header organization or from the inherited organization/demand-organization owner
 * lookup. Customers come from the matching field already on the row, and suppliers from the header
 * supplier. Empty or unknown codes give null.
 */
package kd.scmc.mobim.business.helper.invscheme.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

import org.apache.commons.lang3.StringUtils;

public class PurReceInvSchemeService extends AbstractSchemeService{

	public PurReceInvSchemeService(DynamicObject bill) {
		super(bill);
	}

	/**
	 * The type parameter is unused; the owner type is taken from the row's "ownertype" field, so
	 * that field must be set on the row before this is called.
	 */
	@Override
	public DynamicObject getDefaultOwner(String type, DynamicObject entry) {
		DynamicObject owner = null;	//返回对象
		
		DynamicObject reqOrg = (DynamicObject) entry.get("entryreqorg");		//需求组织
		DynamicObject supplier = (DynamicObject) this.getValue("supplier");		//供应商
		String outOwnerType = (String) entry.get("ownertype");		//货主类型
		if(StringUtils.isEmpty(outOwnerType))
			return null;

		switch (outOwnerType) {
		case "bos_org":		//库存组织	>> 	根据库存组织和需求组织取默认货主
			// For "bos_org", a row without a demand organization, or a lookup that finds no id,
			// leaves owner null; otherwise the id is loaded as a cached "bos_org" record.
			if (reqOrg == null)
				break;
			DynamicObject orgDyc = (DynamicObject) this.getValue("org");
			Object ownerId = getDefaultOwner(orgDyc, reqOrg);		//根据 库存组织 和 需求组织 获取 默认货主
			if (ownerId != null)
				owner = BusinessDataServiceHelper.loadSingleFromCache(ownerId, "bos_org");
			break;
		case "bd_customer":		//货主类型 > 客户，取行上货主
			// A customer-type owner has no derived default, so whatever the row already holds is
			// returned, including null.
			owner = (DynamicObject) entry.get("owner");
			break;
		case "bd_supplier": 	//货主类型 > 供应商，取供应商
			if (supplier != null)
				owner = supplier;
			break;
		default:
			break;
		}
		return owner;
	}

	/**
	 * Keeper type comes from the row's "keepertype"; the header organization and supplier are read
	 * up front whichever branch runs.
	 */
	@Override
	public DynamicObject getDefaultKeeper(String type, DynamicObject entry) {
		DynamicObject keeper = null; 	// 返回对象
		
		DynamicObject org = (DynamicObject) this.getValue("org"); 	// 库存组织
		DynamicObject supplier = (DynamicObject) this.getValue("supplier");		//供应商
		String keeperType = (String) entry.get("keepertype");		//保管者类型
		if(StringUtils.isEmpty(keeperType))
			return null;
		switch (keeperType) {
		case "bos_org":		//保管者类型  >> 库存组织
			keeper=org;
			break;
		case "bd_customer":		// 保管者类型  >> 客户， 取行上保管者
			keeper = (DynamicObject) entry.get("keeper");
			break;
		case "bd_supplier":	//供应商
			keeper = supplier;
			break;
		default:
			break;
		}
		return keeper;
	}

	/**
	 * Out-owner type comes from the row's "outownertype", and the organization branch uses the
	 * same organization/demand-organization lookup as getDefaultOwner.
	 */
	@Override
	public DynamicObject getDefaultOutOwner(String type, DynamicObject entry) {
		DynamicObject outOwner = null; 		//返回对象

		DynamicObject org = (DynamicObject) this.getValue("org");
		DynamicObject supplier = (DynamicObject) this.getValue("supplier"); 
		String outOwnerType = (String) entry.get("outownertype");
		DynamicObject reqOrg = (DynamicObject) entry.get("entryreqorg");
		if (StringUtils.isEmpty(outOwnerType))
			return outOwner;

		switch (outOwnerType) {
		case "bos_org":		//调出货主类型  >>  库存组织，根据当前单据的库存组织和需求组织获取默认货主
			if (reqOrg == null)
				break;
			Long outOwnerId = getDefaultOwner(org, reqOrg);
			if (outOwnerId != null)
				outOwner = BusinessDataServiceHelper.loadSingleFromCache(outOwnerId, "bos_org");
			break;
		case "bd_customer":		// 调出货主类型  >> 客户， 取该单据行上的 调出货主
			outOwner = entry.getDynamicObject("outowner");
			break;
		case "bd_supplier":		// 调出货主类型 >> 供应商， 取本单据头上的供应商
			outOwner = supplier;
			break;
		default:
			break;
		}
		return outOwner;
	}

	/**
	 * Reads "outkeepertype" with getString rather than a cast; the "bos_org" branch assigns the
	 * header organization only when present, and null otherwise.
	 */
	@Override
	public DynamicObject getDefaultOutKeeper(String type, DynamicObject entry) {
		DynamicObject outKeeper = null;
		DynamicObject supplier = (DynamicObject) this.getValue("supplier");
		String keeperType = entry.getString("outkeepertype");
		if (StringUtils.isEmpty(keeperType))
			return null;
		switch (keeperType) {
		case "bos_org":		// 调出保管者类型>> 库存组织，该单据表头的组织
			DynamicObject org = (DynamicObject) this.getValue("org");
			if (org != null) {
				outKeeper = org;
			}
			break;
		case "bd_customer":		// 调出保管者类型 >> 客户，取行上调出保管者
			// As with the other customer branches, the row's existing out-keeper is passed back
			// unchanged.
			outKeeper = (DynamicObject) entry.get("outkeeper");
			break;
		case "bd_supplier":		//调出保管者类型 >> 供应商，取供应商
			outKeeper = supplier;
			break;
		default:
			break;
		}
		return outKeeper;
	}

}
