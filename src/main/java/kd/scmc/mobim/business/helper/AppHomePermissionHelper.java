/*
 * Decides which inventory app home-page menus the current user may see for the organization chosen
 * on a mobile form, and returns a map from menu key to visible or hidden.
 * checkPermission(IFormView) reads the form's org and a JSON list of the user's organizations from
 * the page cache. It has checkPermission(Long) test every permission key from getCheckPerm against
 * that org, then passes both to handleMenu. handleMenu walks the menu table from getCheckPermMenu:
 * it first applies a per-menu organization check through handleMenuOrgType, then requires every
 * permission key the menu lists. The two tables are joined by permission key and rebuilt on every
 * call, and no state is kept between calls.
 */
package kd.scmc.mobim.business.helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.ai.util.JsonUtil;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.org.model.OrgViewTypeEnum;

public class AppHomePermissionHelper {

	/**
	 * Application id passed to every permission check made by checkPermission(Long) and
	 * checkInvQuery.
	 */
	private static final String INV_APP_ID = "=9Q86DR2P+Q";
	/**
	 * Application id used only in the purchase-organization branch of handleMenuOrgType, which
	 * passes it on to checkViewPermOfOrg.
	 */
	private static final String PM_APP_ID = "/JJVO8XV9MVB";

	private static final String ROUTE_META = "sys.meta";
	private static final String SM_APP_KEY = "sm";
	/**
	 * Inner-map keys written by getCheckPerm and read back by checkPermission(Long), so each
	 * permission entry must carry both of them.
	 */
	private static final String ENTITY_NUM = "entityNum";
	private static final String PERM_ITEM_ID = "permItemId";

	/**
	 * 校验权限
	 */
	public static Map<String, Boolean> checkPermission(IFormView view) {

		// Without a selected org the method returns the empty map built below, so callers get no
		// menu key at all rather than keys set to false.
		DynamicObject org = (DynamicObject)view.getModel().getValue("org");
		Long orgId = org == null?0L:org.getLong("id");

		Map<String, Boolean> permMap = new HashMap<>(38);

		if (org != null && (!org.equals(0L))) {

			// These results are keyed by permission key, such as purinbill_view. They are an
			// intermediate step and are not what this method returns when an org is set.
			permMap = checkPermission(orgId);
			// The cache entry is expected to hold a JSON array of the user's organization ids. Its
			// elements keep whatever type the decoder produces, which is why later code compares
			// and parses them through String.valueOf.
			String orgUnit = view.getPageCache().get("userOrgUnit");

			@SuppressWarnings("unchecked")
    		List<Object> userOrgList = (List<Object>)JsonUtil.decodeFromString(orgUnit,List.class);

			// Menu keys come back grouped under TRUE and FALSE. A group is absent when no menu
			// fell into it, hence the null checks below.
			Map<Boolean, Set<String>> visibleMap = handleMenu(orgId,userOrgList,permMap);

			Set<String> isPermKeys = visibleMap.get(Boolean.TRUE);
			Map<String, Boolean> returnMap = new HashMap<>(36);
			if (isPermKeys != null && !isPermKeys.isEmpty()){
				for (String key:isPermKeys){
					returnMap.put(key, Boolean.TRUE);
				}
			}
			// Hidden menus are written after visible ones, but each menu key sits in only one
			// group, so the write order does not change the result.
			Set<String> keys = visibleMap.get(Boolean.FALSE);
			if (keys != null && !keys.isEmpty()){
				for (String key:keys){
					returnMap.put(key, Boolean.FALSE);
				}
			}
			// The result is keyed by menu key, for example mobim_purinbill -> true, not by
			// permission key.
			return returnMap;
		}

		return permMap;
	}

	/**
	 * 校验权限
	 */
	public static Map<String, Boolean> checkPermission(Long org) {

		// 获取业务菜单需要校验的权限项
		Map<String, Map<String, String>> permItems = getCheckPerm();

		// An org of null or 0 skips every check and yields an empty map.
		Map<String, Boolean> permMap = new HashMap<>(permItems.size());

		if (org != null && (!org.equals(0L))) {

			// The user comes from the current request context, so this must run on a thread that
			// carries one.
			RequestContext requestContext = RequestContext.get();
			long userId = requestContext.getCurrUserId();

			for (Map.Entry<String, Map<String,String>> perms : permItems.entrySet()) {

				Map<String,String> perm = perms.getValue();
				String permKey = perms.getKey();

				// Makes one permission call per entry of getCheckPerm, all under INV_APP_ID,
				// including the pom_mftorder entry. Each result is stored under its permission
				// key; for example, purinbill_view checks im_purinbill with that entry's item id.
				boolean b = PermissionHelper.checkPermission(userId,org,INV_APP_ID,perm.get(ENTITY_NUM),perm.get(PERM_ITEM_ID));
				permMap.put(permKey,b);
			}
		}
		return permMap;
	}

	/**
	 * 处理菜单，按可见性分组
	 */
	public static Map<Boolean,Set<String>> handleMenu(Long org,List<Object> ownOrg,Map<String, Boolean> permMap){

		// 需要校验权限的菜单通过权限值校验
		Map<Boolean,Set<String>> visibleMap = new HashMap<>(8);
		// 获取权限值校验菜单
		Map<String, HashSet<String>> menuPerms = getCheckPermMenu();

		// Each menu is judged on its own, so the HashMap iteration order has no effect on the
		// grouping.
		for (Map.Entry<String, HashSet<String>> perms : menuPerms.entrySet()) {

			HashSet<String> permSet = perms.getValue();
			String menuKey = perms.getKey();
			// 可见性
			Boolean isPerm = true;
			// 按组织类型判定菜单是否可见
			Boolean orgType = handleMenuOrgType(menuKey,org,ownOrg);

			if (orgType){

				// The inventory query menu relies only on checkInvQuery, which tests all of the
				// user's own organizations rather than the selected org, so its listed key is not
				// consulted here.
				if (!"mobim_invquery".equals(menuKey)){
					// 校验是否有权限表的权限项，目前未走缓存
					for (String permKey:permSet){
						Boolean permValue = permMap.get(permKey);
						if (!permValue) {
							isPerm = false;
							break;
						}
					}
				}

			}else {
				// orgType is false on this branch, so the menu is hidden without any permission
				// lookup.
				isPerm = orgType;
			}

			// Creates a group's set the first time that visibility value appears; putting the same
			// set back again leaves the map unchanged.
			Set<String> items = visibleMap.get(isPerm);
			if (items == null){
				items = new HashSet<String>(8);
			}
			items.add(menuKey);
			visibleMap.put(isPerm,items);
		}

		return visibleMap;
	}

	/**
	 * 存储需校验权限菜单项
	 * @return
	 */
	public static Map<String, HashSet<String>> getCheckPermMenu() {

		// 获取业务菜单需要校验的权限项
		Map<String, HashSet<String>> menuPerms = new HashMap<>(12);
		// 采购入库单列表
		HashSet<String> purInMenu = new HashSet<>(2);
		// Each menu key maps to the permission keys, all defined in getCheckPerm, that must every
		// one be granted for the menu to show.
		purInMenu.add("purinbill_view");
		menuPerms.put("mobim_purinbill",purInMenu);

		// 采购收料单列表
		HashSet<String> purRecMenu = new HashSet<>(2);
		purRecMenu.add("purrecbill_view");
		menuPerms.put("mobim_purreceivebill",purRecMenu);

		// 销售出库单
		HashSet<String> saleOutMenu = new HashSet<>(2);
		saleOutMenu.add("saleoutbill_view");
		menuPerms.put("out_order_list",saleOutMenu);

		// 领料申请
		HashSet<String> materialReqMenu = new HashSet<>(2);
		materialReqMenu.add("materialreqbill_view");
		menuPerms.put("mobim_materialreqbill",materialReqMenu);

		// 其他出库单
		HashSet<String> otherOutMenu = new HashSet<>(2);
		otherOutMenu.add("otheroutbill_view");
		menuPerms.put("mobim_otheroutbill",otherOutMenu);

		// 其他入库单
		HashSet<String> otherInMenu = new HashSet<>(2);
		otherInMenu.add("otherinbill_view");
		menuPerms.put("mobim_otherinbill",otherInMenu);

		// 生产入库
		HashSet<String> proInMenu = new HashSet<>(2);
		proInMenu.add("proinbill_view");
		menuPerms.put("mobim_productinbill",proInMenu);

		// 领料出库
		HashSet<String> materReqOutMenu = new HashSet<>(2);
		materReqOutMenu.add("materialreqoutbill_view");
		menuPerms.put("mobim_materialreqoutbill",materReqOutMenu);

		// 调拨直接出入库
		HashSet<String> transDirMenu = new HashSet<>(2);
		transDirMenu.add("transdirbill_view");
		menuPerms.put("mobim_transdirbill",transDirMenu);

		// 调拨出库
		HashSet<String> transOutMenu = new HashSet<>(2);
		transOutMenu.add("transoutbill_view");// 新增时校验新增权限
		transOutMenu.add("transoutbill_new");
		menuPerms.put("mobim_transoutbill",transOutMenu);

		// 调拨入库
		HashSet<String> transInMenu = new HashSet<>(2);
		transInMenu.add("transinbill_view");// 新增时校验新增权限
		transInMenu.add("transinbill_new");
		menuPerms.put("mobim_transinbill",transInMenu);

		// 仓位移库
		HashSet<String> locationTransMenu = new HashSet<>(2);
		locationTransMenu.add("locationtrans_view");
		menuPerms.put("mobim_locationtransfer",locationTransMenu);

		// 查询报表
		HashSet<String> invAccReportMenu = new HashSet<>(2);
		invAccReportMenu.add("invaccreport_view");
		// mobim_invquery keeps an entry so that handleMenu visits it, even though handleMenu skips
		// its listed key.
		menuPerms.put("mobim_invquery",invAccReportMenu);

		// 制造入库
		HashSet<String> manufactureInMenu = new HashSet<>(2);
		manufactureInMenu.add("manufactureinmenu_view");
		menuPerms.put("mobim_mdc_mftmanuinlist",manufactureInMenu);

		// 生产领料
		HashSet<String> producePickMenu = new HashSet<>(2);
		producePickMenu.add("producepick_view");
		menuPerms.put("mobim_producepickout",producePickMenu);

		// 库存调整单
		HashSet<String> adjustMenu = new HashSet<>(2);
		adjustMenu.add("adjustbill_view");
		// Menu keys here must match the case labels in handleMenuOrgType character for character;
		// otherwise the menu falls to the default branch and skips the org check.
		menuPerms.put("mobim_adjustbilll",adjustMenu);

		// 库存调整单新增
		HashSet<String> adjustNewMenu = new HashSet<>(2);
		adjustNewMenu.add("adjustbill_new");// 等同看
		adjustNewMenu.add("adjustbill_view");
		menuPerms.put("mobim_adjustbillnew",adjustNewMenu);

		// 库龄表
		HashSet<String> ageReportMenu = new HashSet<>(2);
		ageReportMenu.add("invagereport_view");
		menuPerms.put("mobim_invagereport",ageReportMenu);

		// 调拨申请
		HashSet<String> transApplyMenu = new HashSet<>(2);
		transApplyMenu.add("transapplybill_view");
		menuPerms.put("mobim_transapply",transApplyMenu);

		// 扫码领料出库
		HashSet<String> scanPickOutMenu = new HashSet<>(2);
		// The scan pick-out menu reuses producepick_view, so its permission outcome is always the
		// same as mobim_producepickout's; both also share the same org check.
		scanPickOutMenu.add("producepick_view");
		menuPerms.put("mobim_scanpickout",scanPickOutMenu);

		// 盘点任务单
		HashSet<String> countBillMenu = new HashSet<>(2);
		countBillMenu.add("countbill_view");
		menuPerms.put("mobim_countbill",countBillMenu);

		// 仓位移库新增
		HashSet<String> locationTransferNewMenu = new HashSet<>(2);
		locationTransferNewMenu.add("locationtrans_new");// 等同看
		locationTransferNewMenu.add("locationtrans_view");
		menuPerms.put("mobim_locationtransnew",locationTransferNewMenu);

		// A fresh map is built on each call, so a caller may change it without affecting later
		// calls.
		return menuPerms;
	}

	/**
	 * 存储权限项
	 * @return
	 */
	public static Map<String,Map<String,String>> getCheckPerm() {

		// 获取业务菜单需要校验的权限项
		Map<String,Map<String,String>> permItems = new HashMap<>(12);
		// 采购入库单
		Map<String, String> purInPerms = new HashMap<>(3);
		// Each entry pairs an entity number with a permission item id. Every key ending in _view
		// here uses one item id, and every key ending in _new uses the other.
		purInPerms.put(ENTITY_NUM,"im_purinbill");
		purInPerms.put(PERM_ITEM_ID,"47150e89000000ac");
		permItems.put("purinbill_view",purInPerms);

		// 采购收料单列表,view导航专用权限项
		Map<String, String> purRecPerms = new HashMap<>(3);
		purRecPerms.put(ENTITY_NUM,"im_purreceivebill");
		// Several permission keys can point at the same entity, as the _view and _new pairs do,
		// and each key still gets its own check in checkPermission(Long).
		purRecPerms.put(PERM_ITEM_ID,"47150e89000000ac");
		permItems.put("purrecbill_view",purRecPerms);

		// 销售出库单view导航专用
		Map<String, String> saleOutPerms = new HashMap<>(3);
		saleOutPerms.put(ENTITY_NUM,"im_saloutbill");
		saleOutPerms.put(PERM_ITEM_ID,"47150e89000000ac");
		permItems.put("saleoutbill_view",saleOutPerms);

		// 销售出库单新增导航专用
		Map<String, String> saleOutNewPerms = new HashMap<>(3);
		saleOutNewPerms.put(ENTITY_NUM,"im_saloutbill");
		saleOutNewPerms.put(PERM_ITEM_ID,"47156aff000000ac");
		permItems.put("saleoutbill_new",saleOutNewPerms);

		// 采购入库单新增
		Map<String, String> purInNewPerms = new HashMap<>(3);
		purInNewPerms.put(ENTITY_NUM,"im_purinbill");
		purInNewPerms.put(PERM_ITEM_ID,"47156aff000000ac");
		permItems.put("purinbill_new",purInNewPerms);

		// 采购收料单新增
		Map<String, String> purRecNewPerms = new HashMap<>(3);
		purRecNewPerms.put(ENTITY_NUM,"im_purreceivebill");
		purRecNewPerms.put(PERM_ITEM_ID,"47156aff000000ac");
		permItems.put("purrecbill_new",purRecNewPerms);

		// 领料申请
		Map<String, String> materialReqPerms = new HashMap<>(3);
		materialReqPerms.put(ENTITY_NUM,"im_materialreqbill");
		materialReqPerms.put(PERM_ITEM_ID,"47150e89000000ac");
		permItems.put("materialreqbill_view",materialReqPerms);

		// 其他出库
		Map<String, String> otherOutPerms = new HashMap<>(3);
		otherOutPerms.put(ENTITY_NUM,"im_otheroutbill");
		otherOutPerms.put(PERM_ITEM_ID,"47150e89000000ac");
		permItems.put("otheroutbill_view",otherOutPerms);

		// 其他入库
		Map<String, String> otherInPerms = new HashMap<>(3);
		otherInPerms.put(ENTITY_NUM,"im_otherinbill");
		otherInPerms.put(PERM_ITEM_ID,"47150e89000000ac");
		permItems.put("otherinbill_view",otherInPerms);

		// 生产入库
		Map<String, String> proInPerms = new HashMap<>(3);
		proInPerms.put(ENTITY_NUM,"im_productinbill");
		proInPerms.put(PERM_ITEM_ID,"47150e89000000ac");
		permItems.put("proinbill_view",proInPerms);

		// 领料出库
		Map<String, String> materReqOutPerms = new HashMap<>(3);
		materReqOutPerms.put(ENTITY_NUM,"im_materialreqoutbill");
		materReqOutPerms.put(PERM_ITEM_ID,"47150e89000000ac");
		permItems.put("materialreqoutbill_view",materReqOutPerms);

		//领料出库，新增
		Map<String, String> materReqOutNewPerms = new HashMap<>(3);
		materReqOutNewPerms.put(ENTITY_NUM,"im_materialreqoutbill");
		materReqOutNewPerms.put(PERM_ITEM_ID,"47156aff000000ac");
		permItems.put("materialreqoutbill_new",materReqOutNewPerms);

		// 调拨直接出入库
		Map<String, String> transDirPerms = new HashMap<>(3);
		transDirPerms.put(ENTITY_NUM,"im_transdirbill");
		transDirPerms.put(PERM_ITEM_ID,"47150e89000000ac");
		permItems.put("transdirbill_view",transDirPerms);

		// 调拨出库
		Map<String, String> transOutPerms = new HashMap<>(3);
		transOutPerms.put(ENTITY_NUM,"im_transoutbill");
		transOutPerms.put(PERM_ITEM_ID,"47150e89000000ac");
		permItems.put("transoutbill_view",transOutPerms);

		// 调拨入库
		Map<String, String> transInPerms = new HashMap<>(3);
		transInPerms.put(ENTITY_NUM,"im_transinbill");
		transInPerms.put(PERM_ITEM_ID,"47150e89000000ac");
		permItems.put("transinbill_view",transInPerms);

		// 仓位移库
		Map<String, String> locationTransPerms = new HashMap<>(3);
		locationTransPerms.put(ENTITY_NUM,"im_locationtransfer");
		locationTransPerms.put(PERM_ITEM_ID,"47150e89000000ac");
		permItems.put("locationtrans_view",locationTransPerms);

		// 仓位移库新增
		Map<String, String> locationTransNewPerms = new HashMap<>(3);
		locationTransNewPerms.put(ENTITY_NUM,"im_locationtransfer");
		locationTransNewPerms.put(PERM_ITEM_ID,"47156aff000000ac");
		permItems.put("locationtrans_new",locationTransNewPerms);

		// 查询报表
		Map<String, String> invAccReportPerms = new HashMap<>(3);
		invAccReportPerms.put(ENTITY_NUM,"im_invaccreport");
		invAccReportPerms.put(PERM_ITEM_ID,"47150e89000000ac");
		permItems.put("invaccreport_view",invAccReportPerms);

		// 制造入库
		Map<String, String> manufactureInPerms = new HashMap<>(3);
		manufactureInPerms.put(ENTITY_NUM,"im_mdc_mftmanuinbill");
		manufactureInPerms.put(PERM_ITEM_ID,"47150e89000000ac");
		permItems.put("manufactureinmenu_view",manufactureInPerms);

		//制造入库，新增导航专用
		Map<String, String> manufactureNewPerms = new HashMap<>(3);
		manufactureNewPerms.put(ENTITY_NUM,"im_mdc_mftmanuinbill");
		manufactureNewPerms.put(PERM_ITEM_ID,"47156aff000000ac");
		permItems.put("manufactureinmenu_new",manufactureNewPerms);

		// 生产领料
		Map<String, String> producePickPerms = new HashMap<>(3);
		producePickPerms.put(ENTITY_NUM,"im_mdc_mftproorder");
		producePickPerms.put(PERM_ITEM_ID,"47150e89000000ac");
		permItems.put("producepick_view",producePickPerms);

		// 生产订单
		Map<String, String> mftOrderPerms = new HashMap<>(3);
		mftOrderPerms.put(ENTITY_NUM,"pom_mftorder");
		mftOrderPerms.put(PERM_ITEM_ID,"47150e89000000ac");
		permItems.put("mftorder_view",mftOrderPerms);

		// 调拨申请
		Map<String, String> transapplyPerms = new HashMap<>(3);
		transapplyPerms.put(ENTITY_NUM,"im_transapply");
		transapplyPerms.put(PERM_ITEM_ID,"47150e89000000ac");
		permItems.put("transapplybill_view",transapplyPerms);

		// 调拨申请新增
		Map<String, String> transapplyNewPerms = new HashMap<>(3);
		transapplyNewPerms.put(ENTITY_NUM,"im_transapply");
		transapplyNewPerms.put(PERM_ITEM_ID,"47156aff000000ac");
		permItems.put("transapplybill_new",transapplyNewPerms);

		// 调拨出库单新增导航专用
		Map<String, String> transOutNewPerms = new HashMap<>(3);
		transOutNewPerms.put(ENTITY_NUM,"im_transoutbill");
		transOutNewPerms.put(PERM_ITEM_ID,"47156aff000000ac");
		permItems.put("transoutbill_new",transOutNewPerms);

		// 调拨入库单新增导航专用
		Map<String, String> transInNewPerms = new HashMap<>(3);
		transInNewPerms.put(ENTITY_NUM,"im_transinbill");
		transInNewPerms.put(PERM_ITEM_ID,"47156aff000000ac");
		permItems.put("transinbill_new",transInNewPerms);

		// 库存调整单
		Map<String, String> adjustPerms = new HashMap<>(3);
		adjustPerms.put(ENTITY_NUM,"im_adjustbill");
		adjustPerms.put(PERM_ITEM_ID,"47150e89000000ac");
		permItems.put("adjustbill_view",adjustPerms);

		// 库存调整单新增
		Map<String, String> adjustNewPerms = new HashMap<>(3);
		adjustNewPerms.put(ENTITY_NUM,"im_adjustbill");
		adjustNewPerms.put(PERM_ITEM_ID,"47156aff000000ac");
		permItems.put("adjustbill_new",adjustNewPerms);

		// 库龄表
		Map<String, String> invAgeReportPerms = new HashMap<>(3);
		invAgeReportPerms.put(ENTITY_NUM,"im_invagereport");
		invAgeReportPerms.put(PERM_ITEM_ID,"47150e89000000ac");
		permItems.put("invagereport_view",invAgeReportPerms);

		// 盘点任务单
		Map<String, String> countBillPerms = new HashMap<>(3);
		countBillPerms.put(ENTITY_NUM,"im_invcountbill");
		countBillPerms.put(PERM_ITEM_ID,"47150e89000000ac");
		permItems.put("countbill_view",countBillPerms);

		// checkPermission(Long) makes one permission call per entry, so the 30 entries here mean
		// 30 calls each time a form's menus are evaluated.
		return permItems;
	}

	/**
	 * 判断菜单可见
	 */
	private static Boolean handleMenuOrgType(String menuKey,Long orgId,List<Object> ownOrg){

		// Menus in the first case group need the selected org to pass checkOrgInventory. The
		// purchase cases also need a permitted related org, and the query report tests the user's
		// own orgs. Any other key, such as mobim_invagereport or mobim_materialreqbill, passes
		// with no org check.
		switch (menuKey){
			case "out_order_list":
			case "mobim_purinbill":
			case "purrec_purin_add":
			case "scan_purrec_purin":
			case "mobim_purreceivebill":
			case "mobim_otheroutbill":
			case "mobim_otherinbill":
			case "mobim_transoutbill":
			case "mobim_transinbill":
			case "mobim_materialreqoutbill":
			case "mobim_transdirbill":
			case "mobim_productinbill":
			case "mobim_locationtransfer":
			case "mobim_mdc_mftmanuinlist":
			case "mobim_producepickout":
			case "mobim_transapplybilllist":
			case "mobim_adjustbilll":
			case "mobim_adjustbillnew":
			case "mobim_transapply":
			case "mobim_scanpickout":
			case "mobim_countbill":
			case "mobim_locationtransnew":// 判定仓储组织
				return checkOrgInventory(orgId);
			case "purorder_purinbill_add":
			case "mobim_purreceivebilladd":// 判定采购组织
				// Requires the selected org to pass the inventory check and the user to belong to
				// one of its related purchase-view orgs holding permission on pm_purorderbill
				// under PM_APP_ID.
				return checkViewPermOfOrg(orgId,"pm_purorderbill", OrgViewTypeEnum.IS_PURCHASE.getViewType(), PM_APP_ID,ownOrg);
			case "mobim_invquery":// 查询报表
				return checkInvQuery(ownOrg);
			default:
				return true;
		}

	}

	/**
	 * app首页 查询报表
	 *
	 * @param ownOrg:用户所属组织
	 * @return 是否可见查询报表
	 */
	private static Boolean checkInvQuery(List<Object> ownOrg){

		RequestContext requestContext = RequestContext.get();	
		long userId = requestContext.getCurrUserId();
		Boolean isOwn = false;
		boolean isPerm;
		// 查询用户所属组织有无查询报表权限，并判定
		if (ownOrg != null && !ownOrg.isEmpty()){
			// Stops at the first organization that grants the item, so the result is true if any
			// of them does; a null or empty ownOrg leaves it false. Each element is parsed from
			// its string form, so an element that is not a plain integer throws
			// NumberFormatException.
			for (Object orgId : ownOrg) {
				isPerm = PermissionHelper.checkPermission(userId, Long.parseLong(String.valueOf(orgId)),INV_APP_ID, "im_invaccreport","47150e89000000ac");
				if (isPerm) {
					isOwn = true;
					break;
				}
			}
		}
		return isOwn;
	}

	/**
	 * 
	 * 判断移动菜单是否可见
	 * @param orgId 当前组织
	 * @param pcEntityKey 单据标识
	 * @param fromOrgType 来源组织视图类型
	 * @param entrustedAppId 受托方应用
	 * @param ownOrg 用户所属组织
	 */
	private static Boolean checkViewPermOfOrg(Long orgId, String pcEntityKey, String fromOrgType, String entrustedAppId, List<Object> ownOrg) {

		boolean isPerm;
		// 库存组织
		boolean isInv = checkOrgInventory(orgId);
		// An org that fails the duty check returns false before any organization lookup is made.
		if (!isInv) {
			// 组织无库存，移动端界面无该组织出入库数据
			return Boolean.FALSE;
		}
		// 获取授权的采购组织列表
		List<Long> orgList = OrgUnitServiceHelper.getFromOrgs(OrgViewTypeEnum.IS_INVENTORY.getViewType(),orgId,fromOrgType,true);

		// When getFromOrgs returns null or an empty list, the menu is hidden without any
		// permission call.
		if (orgList != null && !orgList.isEmpty()) {
			// 校验用户是否对受托方组织有权限
			isPerm = checkEntrustedOrgPerm(orgList, entrustedAppId, pcEntityKey, "47150e89000000ac", ownOrg);
			// The fixed item id is passed as permItem, and the result of checkEntrustedOrgPerm
			// becomes the menu's visibility directly.
			if (isPerm) {
				return Boolean.TRUE;
			} else {
				return Boolean.FALSE;
			}
		}
		return Boolean.FALSE;
	}
	
	/**
	 * 判定当前用户是否该权限项权限
	 * @param entrustedOrgs 授权组织列表
	 * @param entrustedAppId 授权应用
	 * @param entrustedEntityKey 授权业务单据
	 * @param permItem 权限项
	 * @param ownOrg 用户所属组织
	 * @return 判定结果
	 */
	private static Boolean checkEntrustedOrgPerm(List<Long> entrustedOrgs,
			String entrustedAppId, String entrustedEntityKey,String permItem ,List<Object> ownOrg) {
		// Starts false and is set only when a permission call succeeds.
		Boolean hasPerm = Boolean.FALSE;

		List<Long> userPermList = new ArrayList<>(entrustedOrgs.size());
		// 授权组织与用户所属组织相交
		for (Long pmOrg : entrustedOrgs){
			for (Object userOrg : ownOrg){
				// Ids are compared as strings because entrustedOrgs holds Long while ownOrg,
				// decoded from JSON, may hold Integer, Long or String; an Integer 100 and a Long
				// 100 both become "100". A duplicate in ownOrg adds the same org twice, which only
				// repeats a check.
				if (String.valueOf(userOrg).equals(String.valueOf(pmOrg))){
					userPermList.add(pmOrg);
				}
			}
		}
		// 结果为空，无权限
		if (userPermList.isEmpty()){
			// When the two lists share no org, no permission service call is made.
			return hasPerm;
		}
		RequestContext requestContext = RequestContext.get();
		long userId = requestContext.getCurrUserId();
		boolean result;
		for (Long permOrgId : userPermList) {
			// Checks run in entrustedOrgs order and stop at the first org that grants permItem.
			result = PermissionHelper.checkPermission(userId, permOrgId, entrustedAppId, entrustedEntityKey, permItem);
			if (result) {
				hasPerm = Boolean.TRUE;
				break;
			}
		}
		return hasPerm;
	}
	
	/**
	 * 校验指定组织是否库存组织
	 * @param orgId
	 * @return
	 */
	private static Boolean checkOrgInventory(Long orgId) {

		// Filters the single org by the duty code "05". A non-empty result means the org holds
		// that duty, and a null or empty result means it does not.
		List<Long> list = OrgUnitServiceHelper.filterOrgDuty(Collections.singletonList(orgId),
				"05");
		if (list != null && !list.isEmpty()) {
			return Boolean.TRUE;
		}
		return Boolean.FALSE;
	}

}
