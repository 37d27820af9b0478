/*
 * Supplies defaults for a sales outbound bill, where the counterpart is the header customer rather
 * than a supplier. Owner, keeper and out-keeper switch on the passed type. The out-owner instead
 * reads the row's "outownertype". For organizations, it derives an owner from the header inventory
 * organization and business organization through the inherited lookup, loading it via getOrg.
 * Empty or unknown types give null.
 */
package kd.scmc.mobim.business.helper.invscheme.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

import org.apache.commons.lang3.StringUtils;

public class SaleOutInvSchemeService extends AbstractSchemeService {

	public SaleOutInvSchemeService(DynamicObject bill) {
		super(bill);
	}

	@Override
	public DynamicObject getDefaultOwner(String type, DynamicObject entry) {
		if (StringUtils.isEmpty(type))
			return null;

		DynamicObject owner = null; // 返回对象
		switch (type) {
		// For an organization-type owner, nothing is derived: the row's own out-owner value is
		// returned as the owner.
		case "bos_org":
			// >> 库存组织：则取当前单据，行上的调出货主
			owner = entry.getDynamicObject("outowner");
			break;
		case "bd_customer": // 客户：取单据头上的客户
			owner = this.bill.getDynamicObject("customer"); // 客户
			break;

		default:
			break;
		}

		return owner;
	}

	@Override
	public DynamicObject getDefaultKeeper(String type, DynamicObject entry) {
		if (StringUtils.isEmpty(type))
			return null;

		DynamicObject keeper = null;
		switch (type) {
		case "bos_org":
			// >> 库存组织：则取当前单据上的库存组织，
			keeper = this.bill.getDynamicObject("org");
			break;
		case "bd_customer":
			// >> 客户：取单据头上的客户
			keeper = this.bill.getDynamicObject("customer");
			break;

		default:
			break;
		}

		return keeper;
	}

	/**
	 * The type argument is unused; the out-owner type is read from the row, and the business
	 * organization is fetched before that check regardless of the branch taken.
	 */
	@Override
	public DynamicObject getDefaultOutOwner(String type, DynamicObject entry) {
		DynamicObject bizOrg = (DynamicObject) this.getValue("bizorg"); //1.获得"业务组织"
		String outOwnerType = entry.getString("outownertype"); //2.获取 调出货主类型
		if (StringUtils.isEmpty(outOwnerType))
			return null;

		DynamicObject outOwner = null; // 返回对象
		switch (outOwnerType) {
		case "bos_org":
			//1)当调出货主类型为 库存组织时：根据库存组织和业务组织取默认货主
			DynamicObject orgDyc = this.bill.getDynamicObject("org"); // 库存组织
			// Both organizations must be present; if either is null, or the lookup returns no id,
			// the out-owner stays null.
			if (bizOrg != null && orgDyc != null) {
				Long orgId = getDefaultOwner(orgDyc, bizOrg);
				outOwner = getOrg(orgId);
			}
			break;
		case "bd_customer":
			// 2)当调出货主类型为 客户时：取单据头上的客户
			outOwner = this.bill.getDynamicObject("customer");
			break;
		default:
			break;
		}
		return outOwner;
	}

	/**
	 * 获取货主组织，组织id为空时返回空
	 */
	public DynamicObject getOrg(Long orgId) {
		// Keeps a null id from reaching the cache load, so a lookup that found no default owner
		// simply yields null.
		if (orgId == null)
			return null;
		return BusinessDataServiceHelper.loadSingleFromCache(orgId, "bos_org");
	}

	/**
	 * Same mapping as getDefaultKeeper: header organization for "bos_org", header customer for
	 * "bd_customer".
	 */
	@Override
	public DynamicObject getDefaultOutKeeper(String type, DynamicObject entry) {
		if (StringUtils.isEmpty(type))
			return null;

		DynamicObject outKeeper = null;
		switch (type) {
		case "bos_org":
			// 1)当调出保管者类型为 库存组织时
			outKeeper = this.bill.getDynamicObject("org"); // 库存组织
			break;
		case "bd_customer":
			// 2)当调出保管者类型为 客户时
			outKeeper = this.bill.getDynamicObject("customer"); // 客户
			break;

		default:
			break;
		}

		return outKeeper;
	}

}
