/*
 * Service for other-outbound bills, with inbound and outbound sharing the same resolvers. For
 * "bos_org", the owner is the default owner id OwnerHelper reports for the header org, loaded as a
 * "bos_org" record. The keeper is the header org reloaded by its primary key. "bd_customer" gives
 * the header "customer" value for both roles. An empty type or a missing header org gives null.
 */
package kd.scmc.mobim.business.helper.invscheme.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scmc.im.business.helper.OwnerHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * 缺省库存管理方案所有者保管者取值其他出库单服务实现类
 * 
 *
 */
public class OtherOutInvSchemeService extends AbstractSchemeService{

	public OtherOutInvSchemeService(DynamicObject bill) {
		super(bill);
	}

	/**
	 * 获取缺省的其他出库单所有者
	 * @param ownerType 所有者类型
	 * @return
	 */
	private DynamicObject getDefOwnerValue(String ownerType) {
		DynamicObject org = (DynamicObject)getValue("org");
		// The org check comes first, so a missing org returns null even for "bd_customer", which
		// does not read it.
		if(StringUtils.isEmpty(ownerType) 
				|| (org == null)) {
			return null;
		}
		//查询货主信息
		Object defOwner = OwnerHelper.getOwnerDefValue(org.getLong("id"));
		return getOwnerOrKeeperByType(ownerType,defOwner);

	}
	/**
	 * 数据查询
	 * @param type 类型
	 * @param orgId 主键
	 * @return
	 */
	private DynamicObject getOwnerOrKeeperByType(String type,Object orgId){
		// Shared by the owner and keeper paths; the id argument is used only for "bos_org", and
		// any other type gives null.
		Object keeper = null;
		//组织类型
		if("bos_org".equals(type)){
			keeper = BusinessDataServiceHelper.loadSingleFromCache(orgId, "bos_org");
        }else if("bd_customer".equals(type)){ //客户
        	keeper = getValue("customer");
        }
		return (DynamicObject)keeper;
	}
	/**
	 * 获取缺省的其他出库单保管者
	 * @param keeperType 保管者类型
	 * @return
	 */
	private DynamicObject getDefaultKeeper(String keeperType){
		DynamicObject keeper = null;
		DynamicObject org = (DynamicObject)getValue("org");
		if(StringUtils.isEmpty(keeperType)
				|| (org == null)) {
			return null;
		}
		// For "bos_org" the keeper is a cache load of the header org by its primary key, not the
		// header object itself.
		keeper = getOwnerOrKeeperByType(keeperType,org.getPkValue());	
		return keeper;
	}

	/**
	 * 获取缺省的其他出库单调入所有者
	 * @param ownerType 所有者类型
	 * @param entry 单据体对象
	 * @return
	 */
	@Override
	public DynamicObject getDefaultOwner(String ownerType, DynamicObject entry) {
		return getDefOwnerValue(ownerType);
	}
	
	/**
	 * 获取缺省的其他出库单调入保管者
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
