/*
 * Supplies the default owner, keeper, out-owner and out-keeper for a purchase inbound bill, each
 * chosen by a type code of "bos_org" or "bd_supplier" passed in by the caller. Supplier codes
 * return the header supplier directly. Organization codes return the header organization for
 * keepers. For owners, they return an organization derived from the header organization and the
 * row's demand organization through the inherited two-organization lookup. An empty or unknown
 * code gives null.
 */
package kd.scmc.mobim.business.helper.invscheme.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

import org.apache.commons.lang3.StringUtils;

//采购入库单 - 默认货主、保管者
public class PurInInvSchemeService extends AbstractSchemeService {

	public PurInInvSchemeService(DynamicObject bill) {
		super(bill);
	}

	@Override
	public DynamicObject getDefaultOwner(String type, DynamicObject entry) {
		// Owner stays null when the row has no demand organization or the lookup finds no id, so a
		// "bos_org" type can still yield null.
		DynamicObject owner = null;
		if (StringUtils.isEmpty(type))
			return null;

		switch (type) {
		case "bos_org": // 库存组织
			DynamicObject reqOrg = entry.getDynamicObject("entryreqorg");// 需求组织
			if (reqOrg == null) {
				break;
			}
			DynamicObject orgDyc = (DynamicObject) this.getValue("org");// 获得单据头上的库存组织
			// The inherited lookup pairs the header organization with the row's demand
			// organization and returns an owner id or null; only a non-null id is loaded as a full
			// "bos_org" record from the cache.
			Long ownerId = getDefaultOwner(orgDyc, reqOrg); // 通过组织和需求组织信息，获得默认货主信息
			if (ownerId != null)
				owner = BusinessDataServiceHelper.loadSingleFromCache(ownerId, "bos_org");
			break;
		case "bd_supplier": // 供应商
			owner = (DynamicObject) this.getValue("supplier");
			break;
		default:
			break;
		}
		return owner;
	}

	/**
	 * Keepers need no row data: "bos_org" yields the header organization itself and "bd_supplier"
	 * the header supplier, and entry is never read.
	 */
	@Override
	public DynamicObject getDefaultKeeper(String type, DynamicObject entry) {
		DynamicObject keeper = null; // 返回对象
		if (StringUtils.isEmpty(type))
			return null;
		switch (type) {
		case "bos_org": // 库存组织
			keeper = (DynamicObject) this.getValue("org");// 获得单据头上的库存组织
			break;
		case "bd_supplier": // 供应商
			keeper = (DynamicObject) this.getValue("supplier");
			break;
		default:
			break;
		}
		return keeper;
	}

	@Override
	public DynamicObject getDefaultOutOwner(String type, DynamicObject entry) {
		DynamicObject outOwner = null;
		if (StringUtils.isEmpty(type))
			return null;

		switch (type) {
		case "bos_org":// 已有货主类型
			DynamicObject reqOrg = entry.getDynamicObject("entryreqorg");// 需求组织
			if (reqOrg == null) {
				break;
			}
			DynamicObject orgDyc = (DynamicObject) this.getValue("org");// 当前单据的组织
			Long defaultOwner = getDefaultOwner(orgDyc, reqOrg);
			if (defaultOwner != null) {
				// Unlike getDefaultOwner, this owner comes from a query that selects only id and
				// name, so callers receive a lighter record than the cached full load.
				QFilter filter = new QFilter("id", "=", defaultOwner);
				outOwner = QueryServiceHelper.queryOne("bos_org", "id,name", filter.toArray());
			}
			break;
		case "bd_supplier":
			outOwner = (DynamicObject) this.getValue("supplier");
			break;

		default:
			break;
		}

		return outOwner;
	}

	/**
	 * Mirrors getDefaultKeeper exactly; the row is not consulted and only the two header fields
	 * can be returned.
	 */
	@Override
	public DynamicObject getDefaultOutKeeper(String type, DynamicObject entry) {
		DynamicObject outKeeper = null;
		if (StringUtils.isEmpty(type))
			return outKeeper; // 无保管者类型时，为空保管者

		switch (type) {
		case "bos_org":
			outKeeper = (DynamicObject) this.getValue("org");
			break;
		case "bd_supplier":
			outKeeper = (DynamicObject) this.getValue("supplier");
			break;
		default:
			break;
		}
		return outKeeper;
	}

}
