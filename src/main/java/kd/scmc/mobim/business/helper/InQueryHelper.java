/*
 * Opens the inventory query result page from a mobile business bill. query records the current
 * mobile entry and row in the page cache, maps them to the PC entry key, and builds and caches the
 * query configuration. It then packs the filter, the serialized PC entity, the edit flag, the
 * sub-entry flag and origin identifiers into custom parameters. The page is shown only when the
 * bill has an org and the permission check on the real-time balance form passes. Its result
 * returns to the plugin through the queryOpCallBack close callback.
 */
package kd.scmc.mobim.business.helper;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.util.DynamicObjectSerializeUtil;
import kd.scmc.msmob.business.helper.EntityCacheHelper;
import kd.scmc.msmob.common.utils.MetaUtils;
import kd.scmc.msmob.common.utils.PageUtils;
import kd.scmc.msmob.plugin.tpl.basetpl.MobBizBillInfoTplPlugin;
import kd.scmc.msmob.pojo.InvQueryConfig;

public class InQueryHelper {
	
	public static void query(MobBizBillInfoTplPlugin plugin, QFilter qFilter, String operationKey, String invQueryOpItemKey) {
		
		//记录当前移动端分录Key
		String pcEntryKey = InQueryHelper.recordCurrentEntryKey(plugin,operationKey);
		// A dotted key keeps only the part after the first dot, e.g. billentry.subentryentity
		// becomes subentryentity. That part is the name used for the query config and the entity
		// metadata lookup.
		String subStrOfEntryKey = pcEntryKey;
		if (pcEntryKey.contains(".")){
			subStrOfEntryKey = StringUtils.substringAfter(pcEntryKey, ".");
		}
		
		//库存查询动作参数获取
		InvQueryConfig invQueryConfig = MobInvQueryHelper.getInvQueryConfig(plugin, subStrOfEntryKey, invQueryOpItemKey);
		String invQueryConfigStr = SerializationUtils.toJsonString(invQueryConfig);
		// The same JSON string is cached on this page and passed to the result page as
		// invQueryConfig.
		plugin.getPageCache().put("invQueryConfigCache", invQueryConfigStr);
		
		//打开库存查询页
		MobileFormShowParameter formShowParameter = new MobileFormShowParameter();
		Map<String, Object> customParams = formShowParameter.getCustomParams();
		
		//判断当前分录是否为影子分录
		MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(plugin.getPcEntityKey());
		EntityType entityType = (EntityType) dataEntityType.getAllEntities().get(subStrOfEntryKey);
		// The flag is true only when the entry's metadata type is a sub-entry type. A key not
		// found among the PC entity's entities gives null, and so false.
		Boolean isSubEntry = entityType instanceof SubEntryType ? Boolean.TRUE : Boolean.FALSE;
		
		Boolean isEditable = plugin.isEditable();
		//是否可编辑
		customParams.put("isEditable", isEditable);
		
		DynamicObject currEntityObject = EntityCacheHelper.getPcEntityFromCache(plugin.getView(),plugin.getPcEntityKey());
		// The expanded filter for this entry is joined to the given filter with and, and the
		// result is serialized as filterCondition.
		QFilter filter = MobInvQueryHelper.fillExpandFilter(currEntityObject, subStrOfEntryKey, -1, invQueryOpItemKey);
		qFilter.and(filter);
		customParams.put("filterCondition", qFilter.toSerializedString());
		customParams.put("srcFilterFrom", "mob_bizbill");
		//是否为影子分录
		customParams.put("isSubEntry", isSubEntry);
		customParams.put("invQueryItemKey", invQueryOpItemKey);
		
		CloseCallBack closeCallBack = new CloseCallBack(plugin, "queryOpCallBack");
		
		customParams.put("pcEntityKey", plugin.getPcEntityKey());
		customParams.put("invQueryConfig", invQueryConfigStr);
		
		String pcEntityStr = DynamicObjectSerializeUtil.serialize(new DynamicObject[]{currEntityObject}, dataEntityType);
		customParams.put("datasource", pcEntityStr);
		customParams.put("invQueryParentViewId", plugin.getView().getEntityId());
		
		//记录主入口移动端单据页面标识
		customParams.put("mobFormKeyOfMainPage", plugin.getFormKey());
		
		String mobEntryKey = MobInvQueryHelper.matchEntryKey(plugin, operationKey);
		// This is the same row index that recordCurrentEntryKey already stored in the page cache,
		// and it is also passed to the result page.
		int entryCurrentRowIndex = plugin.getView().getModel().getEntryCurrentRowIndex(mobEntryKey);
		//记录主入口移动端单据页面当前分录行
		customParams.put("currMainEntryRowIndex", String.valueOf(entryCurrentRowIndex));
		
		//打开
		InQueryHelper.showInvQueryResultList(plugin, customParams, closeCallBack);
	}
	
	public static String recordCurrentEntryKey(MobBizBillInfoTplPlugin plugin,String operationKey) {
		//记录当前移动端分录Key
		String mobEntryKey = MobInvQueryHelper.matchEntryKey(plugin,operationKey);
		// The page cache maps each mobile entry key to its PC entry key. That mapping must already
		// be stored, since query uses the returned key directly.
		String pcEntryKey = plugin.getPageCache().get(mobEntryKey);
		int entryCurrentRowIndex = plugin.getView().getModel().getEntryCurrentRowIndex(mobEntryKey);
		
		//用于获取当前的分录，为了下面判断分录是不是影子分录
		IPageCache pageCache = plugin.getPageCache();
		// currMainEntryRowIndex and currEntryRowIndexOfInvQuery get the same value. Together with
		// currEntryKeyOfInvQuery, they hold the entry and row the query was opened from.
		pageCache.put("currMainEntryRowIndex", String.valueOf(entryCurrentRowIndex));
		pageCache.put("currEntryKeyOfInvQuery", mobEntryKey);
		pageCache.put("currEntryRowIndexOfInvQuery", String.valueOf(entryCurrentRowIndex));
		return pcEntryKey;
	}
	
	private static void showInvQueryResultList(MobBizBillInfoTplPlugin plugin, Map<String, Object> customParams, CloseCallBack closeCallBack) {
		IDataModel model = plugin.getView().getModel();
		IFormView currentView = plugin.getView();

		// 实时库存余额表列单据列表权限验证
		DynamicObject org = (DynamicObject)model.getValue("org");
		// Without an org, nothing opens and no message is shown.
		if (org != null) {
			Long orgId = Long.valueOf(org.getPkValue().toString());
			// Permission is checked for the given org against the real-time balance form of its
			// app. When the check fails, an error notification is shown instead of the page.
			boolean hasViewPermission = kd.scmc.msmob.business.helper.PermissionHelper.checkPermission(orgId, MetaUtils.getPcAppId("im_inv_realbalance"),
					"im_inv_realbalance", "47150e89000000ac");

			if (hasViewPermission) {
				PageUtils.showFormPage(currentView, "msmob_invqueryresult", customParams, closeCallBack);
			} else {
				String errMsg = ResManager.loadKDString("您没有即时库存余额表的查询权限，请检查。", "InvQueryConditionEditPlugin_INVQUERY_PERMVIEW",
						"scmc-msmob-form", new Object[0]);
				currentView.showErrorNotification(errMsg);
			}
		}
	}
	
	@Deprecated
	public static QFilter buildInvRealBalanceFilter(MobBizBillInfoTplPlugin plugin, DynamicObject pcEntity, InvQueryConfig invQueryConfig) {
		return QFilterHelper.getIdentEqFilter();
	}
	
}
