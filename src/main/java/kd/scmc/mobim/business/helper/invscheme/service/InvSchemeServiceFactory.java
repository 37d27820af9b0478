/*
 * Chooses the service implementation for a bill by its entity name, creating a new instance on
 * every call. A null bill, an empty name or any unlisted name gives null, which
 * setDefaultOwnerAndKeeper treats as leaving the row unchanged.
 */
package kd.scmc.mobim.business.helper.invscheme.service;

import kd.bos.dataentity.entity.DynamicObject;

import org.apache.commons.lang3.StringUtils;

/**
 * 缺省库存管理方案所有者保管者取值服务工厂类
 * 
 *
 */
public class InvSchemeServiceFactory {
	/**
	 * 根据单据对象构建缺省库存管理方案所有者保管者取值服务实现类
	 * @param bill 单据对象
	 * @return
	 */
	public static InvSchemeService getService(DynamicObject bill) {
		if (bill == null) {
			return null;
		}
		String entryName = bill.getDataEntityType().getName();
		return getService(entryName,bill);
	}
	
	/**
	 * 根据单据标识构建缺省库存管理方案所有者保管者取值服务实现类
	 * @param entryName 单据标识
	 * @param bill 单据对象
	 * @return
	 */
	public static InvSchemeService getService(String entryName,DynamicObject bill) {
		if (StringUtils.isEmpty(entryName)) {
			return null;
		}
		
		InvSchemeService service = null;
		switch(entryName) {
		case "im_saloutbill": //销售出库单
			service = new SaleOutInvSchemeService(bill);
			break;
		case "im_otherinbill": //其他入库单
			service = new OtherInInvSchemeService(bill);
			break;
		case "im_purinbill": //采购入库单
			service = new PurInInvSchemeService(bill);
			break;
		case "im_otheroutbill": //其他出库单
			service = new OtherOutInvSchemeService(bill);
			break;
		case "im_transoutbill": //调拨出库单
		// Transfer-out and transfer-in bills fall through to the same service.
		case "im_transinbill": //调拨入库单
			service = new TransInvSchemeService(bill);
			break;
		case "im_purreceivebill": //采购收货单
			service = new PurReceInvSchemeService(bill);
			break;
		case "im_materialreqoutbill": //领料出库单
			service = new MReqOutInvSchemeService(bill);
			break;
		case "im_productinbill": //产品入库单
			service = new ProductInvSchemeService(bill);
			break;
		}
		return service;
	}
	
}
