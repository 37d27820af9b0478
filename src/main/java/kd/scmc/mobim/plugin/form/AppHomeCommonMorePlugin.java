/*
 * Supplies the mobile "more" page for common inventory business, listening for clicks on a fixed
 * set of menu keys and handing each click, custom event, closed callback and confirm callback to a
 * fresh AppHomeClick built around this plugin. A click reaches AppHomeClick only after an
 * inventory organisation is present in the model's "org" field. checkPermission first caches the
 * current user's permitted inventory organisation ids as JSON under "userOrgUnit", then asks
 * MobimMenuRegion for a key-to-boolean map and applies it as control visibility.
 */
package kd.scmc.mobim.plugin.form;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.ai.util.JsonUtil;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.scmc.mobim.business.helper.OrgHelper;
import kd.scmc.mobim.common.design.hompage.region.MobimMenuRegion;
import kd.scmc.msmob.plugin.tpl.basetpl.home.AbstractMobMoreViewTplPlugin;

/**
 * 常用业务
 */
public class AppHomeCommonMorePlugin extends AbstractMobMoreViewTplPlugin {

	/**
	 * Empty override, so this page sets up no entity permission items of its own.
	 */
	@Override
	public void initEntityPermItem() {
	}

	/**
	 * Control keys that get click listeners; a key only reaches click() if the form has a control
	 * with exactly this key, and the trailing notes give the business name of each entry.
	 */
	private final String[] button = {"out_order_list", // 采购订单
			"purrec_purin_add", // 收货确认单
			"mobim_purinbill", // 采购入库单
			"purorder_purinbill_add", // 采购直入
			"mobim_purreceivebill", // 采购收货通知单
			"mobim_purreceivebilladd", // 直接收货
			"mobim_invquery", // 库存查询
			"mobim_materialreqbill", // 领料申请单
			"mobim_otheroutbill", // 其他出库单
			"mobim_otherinbill", // 其他入库单
			"mobim_materialreqoutbill", // 生产领料单
			"mobim_transinbill", // 调拨入库单
			"mobim_transoutbill", // 调拨出库单
			"mobim_transdirbill", // 直接调拨单
			"mobim_productinbill", // 盘点盈余
			"mobim_locationtransfer", // 移库单
			"mobim_mdc_mftmanuinbill", // 产品入库单
			"mobim_mdc_mftmanuinlist", // 入库上架
			"mobim_producepickout", // 耗材出库单
			"mobim_scanpickout", // 出库单
			"mobim_mdc_mftmanuinadd", // 生产报工单
			"mobim_yunrobot", // AI助手
			"mobim_transapply", // 调拨申请单
			"mobim_transapplybillbotp", // 调拨申请转调拨单
			"mobim_delivertosaloutbotp", // 发货单转销售出库单
			"mobim_materialreqbillbotp", // 领料申请单转生产领料单
			"mobim_transoutbillbotp", // 调拨出库转其他出库
			"mobim_transinbillbotp", // 调拨出库转其他入库
			"mobim_adjustbilll", // 调整单挂单
			"mobim_adjustbillnew", // 调整单新增
			"mobim_invagereport", // 物料库存账龄查询
			"mobim_countbill", // 盘点单据
			"mobim_locationtransnew", // 移库申请
			"scan_purrec_purin", // 扫码收货+采购入库
			"scan", // 扫码
			"mobim_transapplytodirbotp"// 申请单转直接调拨
	};

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// Listeners are added after the base registration so the template's own listeners are
		// kept.
		this.addClickListeners(button);
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		super.closedCallBack(closedCallBackEvent);
		// A new AppHomeClick is created per event, so no handler state survives from one callback
		// to the next.
		AppHomeClick appHomeClick = new AppHomeClick(this);
		appHomeClick.closedCallBack(closedCallBackEvent);
	}


	/**
	 * 查询当前组织所有权限
	 *
	 * @param org 库存组织
	 */
	public Map<String, Boolean> checkPermission(Long org) {
		RequestContext requestContext = RequestContext.get();
		long userId = requestContext.getCurrUserId();
		List<Long> invPermOrgIdList = OrgHelper.getPermInvOrgIds(userId);
		// The permitted organisation list is cached before the menu region is built, so the cache
		// entry is already set when checkPermission on the region runs.
		this.getPageCache().put("userOrgUnit", JsonUtil.encodeToString(invPermOrgIdList));
		MobimMenuRegion mobimMenuRegion = new MobimMenuRegion(getView());
		Map<String, Boolean> checkResult = mobimMenuRegion.checkPermission();
		// Each map key is used as a control key and its value as that control's visibility.
		checkResult.forEach((key, value) -> this.getView().setVisible(value, key));
		return checkResult;
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Control source = (Control) evt.getSource();
		String key = source.getKey();
		// The base click handling above still runs when no organisation is chosen; only the
		// AppHomeClick dispatch is skipped.
		DynamicObject org = (DynamicObject) this.getModel().getValue("org");
		if (org == null) {
			this.getView().showTipNotification(ResManager.loadKDString("请输入库存组织。", "AppHomePluginClick_0", "scmc-mobim-form", new Object[0]));
			return;
		}
		AppHomeClick appHomeClick = new AppHomeClick(this);
		appHomeClick.click(key, org);
	}

	@Override
	public void customEvent(CustomEventArgs e) {
		super.customEvent(e);
		AppHomeClick appHomeClick = new AppHomeClick(this);
		appHomeClick.customEvent(e);
	}

	@Override
	public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
		super.confirmCallBack(messageBoxClosedEvent);
		AppHomeClick appHomeClick = new AppHomeClick(this);
		appHomeClick.confirmCallBack(messageBoxClosedEvent);
	}
}
