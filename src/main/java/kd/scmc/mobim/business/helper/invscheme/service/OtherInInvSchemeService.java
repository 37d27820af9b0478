/*
 * Service for other-inbound bills. The inbound and outbound sides share two private resolvers, so
 * each pair returns the same result for the same type. For "bos_org", the owner is the first id
 * from getOwnerList of the header "org", loaded as a "bos_org" record. The keeper for "bos_org" is
 * the header org object itself, and "bd_customer" gives the header "customer" value for both
 * roles.
 */
package kd.scmc.mobim.business.helper.invscheme.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * 缺省库存管理方案所有者保管者取值其他入库单服务实现类
 * 
 *
 */
public class OtherInInvSchemeService extends AbstractSchemeService{

	public OtherInInvSchemeService(DynamicObject bill) {
		super(bill);
	}
	private DynamicObject getDefOwnerValue(String ownerType) {
		DynamicObject owner = null;
		if(StringUtils.isEmpty(ownerType)) {
			return null;
		}
		// 根据带出来的所有者类型，行取值
		if("bos_org".equals(ownerType)) { //库存组织
		    DynamicObject orgDyc = (DynamicObject)this.getValue("org");
			List<Object> ownerCache = this.getOwnerList(orgDyc);
			// An empty list, when there is no org or no owners and no settlement company, leaves
			// the owner null.
			if(ownerCache.size()>0){
				Object ownerId = ownerCache.get(0);
				owner = BusinessDataServiceHelper.loadSingleFromCache(ownerId, "bos_org");
			}
		}else if("bd_customer".equals(ownerType)){ //客户
			owner = (DynamicObject)getValue("customer");
		}
		return owner;
	}
	
	
	private DynamicObject getDefaultKeeper(String keeperType){
		Object keeper = null;
		if(StringUtils.isEmpty(keeperType)) {
			return null;
		}
		DynamicObject orgDyc = (DynamicObject)this.getValue("org");
		// 根据带出来的保管者类型，行取值 
		if("bos_org".equals(keeperType) && orgDyc != null){ //库存组织
			keeper = orgDyc;
		}else if("bd_customer".equals(keeperType)){ //客户
			keeper = getValue("customer");
		}			
		return (DynamicObject)keeper;
	}

	/**
	 * 获取缺省的调入所有者
	 * @param ownerType 所有者类型
	 * @param entry 单据体对象
	 * @return
	 */
	@Override
	public DynamicObject getDefaultOwner(String ownerType, DynamicObject entry) {
		return getDefOwnerValue(ownerType);
	}
	
	/**
	 * 获取缺省的调入保管者
	 * @param keeperType 保管者类型
	 * @param entry 单据体对象
	 * @return
	 */
	@Override
	public DynamicObject getDefaultKeeper(String keeperType, DynamicObject entry) {
		return getDefaultKeeper(keeperType);
	}

	@Override
	public DynamicObject getDefaultOutOwner(String outOwnerType, DynamicObject entry) {
		return getDefOwnerValue(outOwnerType);
	}

	@Override
	public DynamicObject getDefaultOutKeeper(String outKeeperType, DynamicObject entry) {
		return getDefaultKeeper(outKeeperType);
	}

}
