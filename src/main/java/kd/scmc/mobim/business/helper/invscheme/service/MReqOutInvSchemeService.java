/*
 * Service for material-requisition-out bills. For type "bos_org", the inbound owner, inbound
 * keeper and outbound keeper all come from the bill's "org" header field. For "bos_org",
 * "bd_customer" or "bd_supplier", the outbound owner is the header "supplyowner" value. Every
 * other type string gives null.
 */
package kd.scmc.mobim.business.helper.invscheme.service;

import kd.bos.dataentity.entity.DynamicObject;

import org.apache.commons.lang3.StringUtils;

/**
 * 缺省库存管理方案所有者保管者取值领料出库单服务实现类
 * 
 *
 */
public class MReqOutInvSchemeService extends AbstractSchemeService{

	public MReqOutInvSchemeService(DynamicObject bill) {
		super(bill);
	}

	/**
	 * 获取缺省的调入所有者
	 * @param ownerType 所有者类型
	 * @param entry 单据体对象
	 * @return
	 */
	@Override
	public DynamicObject getDefaultOwner(String ownerType, DynamicObject entry) {
		DynamicObject owner = null;
		// Holds the header "org" value; it is used as owner only when the type is "bos_org".
		DynamicObject settleOrg = (DynamicObject)getValue("org");
		if(StringUtils.isEmpty(ownerType)) {
			return null;
		}
		// 根据带出来的所有者类型，行取值
		switch(ownerType){
		case "bos_org": //库存组织
			owner = settleOrg;
			break;
		}
		return owner;
	}
	
	/**
	 * 获取缺省的调入保管者
	 * @param keeperType 保管者类型
	 * @param entry 单据体对象
	 * @return
	 */
	@Override
	public DynamicObject getDefaultKeeper(String keeperType, DynamicObject entry) {
		DynamicObject keeper = null;
		if(StringUtils.isEmpty(keeperType)) {
			return null;
		}
		switch(keeperType){
		case "bos_org": //库存组织
			keeper = (DynamicObject)getValue("org");
			break;
		}
		return keeper;
	}
	
	
	@Override
	public DynamicObject getDefaultOutOwner(String outOwnerType, DynamicObject entry) {
		DynamicObject owner = null;
		if(StringUtils.isEmpty(outOwnerType)) {
			return null;
		}
		// 根据带出来的所有者类型，行取值
		switch(outOwnerType){
		case "bos_org": //库存组织
		case "bd_customer": //客户
		case "bd_supplier": //供应商
			// All three types resolve to the same header value, whatever kind of record it holds.
			owner = (DynamicObject)getValue("supplyowner");
			break;
		}
		return owner;
	}

	@Override
	public DynamicObject getDefaultOutKeeper(String outKeeperType, DynamicObject entry) {
		DynamicObject keeper = null;
		if(StringUtils.isEmpty(outKeeperType)) {
			return null;
		}
		switch(outKeeperType){
		case "bos_org": //库存组织
			keeper = (DynamicObject)getValue("org");
			break;
		}
		return keeper;
	}

}
