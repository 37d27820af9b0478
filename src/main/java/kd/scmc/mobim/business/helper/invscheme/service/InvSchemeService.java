package kd.scmc.mobim.business.helper.invscheme.service;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 缺省库存管理方案所有者保管者取值服务接口
 * 
 *
 */
public interface InvSchemeService {
	/**
	 * 获取缺省的调入所有者
	 * @param ownerType 所有者类型
	 * @param entry 单据体对象
	 * @return
	 */
	public DynamicObject getDefaultOwner(String ownerType,DynamicObject entry);
	/**
	 * 获取缺省的调入保管者
	 * @param keeperType 保管者类型
	 * @param entry 单据体对象
	 * @return
	 */
	public DynamicObject getDefaultKeeper(String keeperType,DynamicObject entry);
	/**
	 * 获取缺省的调出所有者
	 * @param outOwnerType 调出所有者类型
	 * @param entry 单据体对象
	 * @return
	 */
	public DynamicObject getDefaultOutOwner(String outOwnerType,DynamicObject entry);
	/**
	 * 获取缺省的调出保管者
	 * @param outKeeperType 调出保管者类型
	 * @param entry 单据体对象
	 * @return
	 */
	public DynamicObject getDefaultOutKeeper(String outKeeperType,DynamicObject entry);
}
