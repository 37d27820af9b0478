/*
 * Drives the inventory query action on a mobile bill page and writes the chosen stock back into
 * the bill. clickMobInvQueryOp finds the card entry and row, loads the query configuration and
 * opens either the condition page or the result page, passing the config, the serialized PC bill
 * and a filter as custom parameters. The configuration comes from im_invqueryconf records when the
 * im_invdbparam key newInvqryCfg is "1"; otherwise it comes from the parameter of a scmcinvquery
 * operation in the bill metadata. The entry key, row index and serialized config are left in the
 * page cache, so the open call must come before closedCallBack, which reads them back. On close,
 * dealWithInvRealBalance loads each chosen im_inv_realbalance record and fills in its available
 * and locked quantities. It then writes mapped fields into the current entry row if that row
 * matches, or into a newly added row, and saves the PC entity back to the cache and to the mobile
 * page.
 */
package kd.scmc.mobim.business.helper;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.JoinDataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.LinkEntryType;
import kd.bos.entity.LinkSetElement;
import kd.bos.entity.LinkSetItemElement;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.RefEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.BasedataProp;
import kd.bos.exception.KDBizException;
import kd.bos.extplugin.PluginProxy;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.BillEntity;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.operation.CustOperationParameter;
import kd.bos.metadata.entity.operation.Operation;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.botp.ConvertMetaServiceHelper;
import kd.bos.servicehelper.util.DynamicObjectSerializeUtil;
import kd.scmc.mobim.business.helper.invquery.DefaultInvQueryExpand;
import kd.scmc.msmob.business.helper.DataSourceConfigHelper;
import kd.scmc.msmob.business.helper.EntityCacheHelper;
import kd.scmc.msmob.business.helper.change.DataChangedHandlerHelper;
import kd.scmc.msmob.business.helper.change.DataSourceHelper;
import kd.scmc.msmob.common.consts.MobInvQueryConst;
import kd.scmc.msmob.common.consts.SCMCBaseBillMobConst;
import kd.scmc.msmob.common.utils.MetaUtils;
import kd.scmc.msmob.common.utils.PageUtils;
import kd.scmc.msmob.plugin.tpl.basetpl.MobBizBillInfoTplPlugin;
import kd.scmc.msmob.pojo.DataSourceConfig;
import kd.scmc.msmob.pojo.EntryMappingRelationship;
import kd.scmc.msmob.pojo.InvQueryConfig;
import kd.scmc.msmob.pojo.InvQueryFieldMappingRelation;
import kd.scmc.msmob.pojo.ParameterSetting;
import kd.scmc.msmob.pojo.PropertyNode;
import kd.scmc.msmob.service.mservice.baseset.IDataSourceConfigService;
import kd.scmc.msmob.service.mservice.baseset.impl.DataSourceConfigServiceImpl;
import kd.scmc.sbs.business.reservation.ReserveHelper;
import kd.sdk.scmc.mobim.extpoint.IInvQueryExpand;
import kd.sdk.scmc.mobim.extpoint.MobImBillInvQueryExpand;

/**
 * 单据库存查询接口工具类
 *
 */
public class MobInvQueryHelper {

	/**
	 * setFieldValueOfPc 允许回写到单据的即时库存余额字段
	 */
	private static final Set<String> NOT_UPDATE_FIELDKEYS = new HashSet<>(
			Arrays.asList("baseunit", "unit", "unit2nd", "lotnum", "producedate", "expirydate", "baseqty", "qty", "qty2nd",
					"avbbaseqty", "avbqty", "avbqty2nd", "lockbaseqty", "lockqty", "lockqty2nd"));

	/**
	 * 单据库存查询操作类型
	 */
	private static final String INV_QUERY_OP_TYPE_KEY = "scmcinvquery";

	/**
	 * 新配置启用值
	 */
	private static final String NEW_CFG_ENABLE = "1";

	/**
	 * 库存查询配置实体MetaId
	 */
	private static final String INVQUERYCONF_META = "im_invqueryconf";
	/**
	 * Field names on im_invqueryconf records; getInvQueryCfg filters on source bill, operation key
	 * and the enabled flag.
	 */
	private static final String CFG_SRCBILLOBJ = "srcbillobj";
	private static final String CFG_OPERATEKEY = "operatekey";
	private static final String CFG_ENABLE = "enable";

	/**
	 * 
	 * 单据明细库存查询
	 * 
	 * @param plugin 插件
	 */
	public static final void clickMobInvQueryOp(MobBizBillInfoTplPlugin plugin, String operationKey, String invQueryOpItemKey,
			String materialKey) {

		// The opened page and the close callback both depend on state set here: the page reads
		// customParams, and the callback reads page cache keys written below after this method has
		// returned.
		IDataModel model = plugin.getView().getModel();
		IFormView currentView = plugin.getView();

		IPageCache pageCache = plugin.getPageCache();
		MobileFormShowParameter formShowParameter = new MobileFormShowParameter();
		Map<String, Object> customParams = formShowParameter.getCustomParams();
		// Tells the opened page which view called it, which query item was used and whether the
		// bill can be edited.
		customParams.put("invQueryParentViewId", plugin.getView().getEntityId());

		// 是否可编辑
		boolean isEditable = plugin.isEditable();
		customParams.put("invQueryItemKey", invQueryOpItemKey);
		customParams.put("isEditable", isEditable);

		// The action id must stay in step with the switch in closedCallBack, which handles
		// clickMobInvQueryOpCallBack and queryOpCallBack; any other id leaves the returned rows
		// unused.
		CloseCallBack closeCallBack = new CloseCallBack(plugin, "clickMobInvQueryOpCallBack");

		// 获取当前分录标识
		String mobEntryKey = matchEntryKey(plugin, operationKey);
		// operationKey is a control key, and matchEntryKey returns the card entry that contains
		// that control, or an empty string. The current row of that entry is the row being
		// queried.
		int currentRowIndex = model.getEntryCurrentRowIndex(mobEntryKey);

		// 缓存当前分录标识和行号，在回调事件中使用
		pageCache.put("currEntryKeyOfInvQuery", mobEntryKey);
		// Cached under fixed keys so that getCurrEntryRow and dealWithInvRealBalance can find the
		// same entry and row when the page closes. The row index is stored as text and read back
		// with Integer.parseInt.
		pageCache.put("currEntryRowIndexOfInvQuery", String.valueOf(currentRowIndex));

		IDataEntityProperty materialProp = model.getProperty(materialKey);
		// If the mobile model has no property named materialKey, an error notification is shown
		// and nothing opens. The entry key and row cached above stay in place.
		if (materialProp == null) {
			String errMsg = String.format(ResManager.loadKDString("\u5e93\u5b58\u67e5\u8be2\u5931\u8d25\uff0c\u5206\u5f55\u3010%1$s\u3011\u4e0a\u6ca1\u6709\u5b9a\u4e49\u5b57\u6bb5\u6807\u8bc6\u3010%2$s\u3011\uff0c\u8bf7\u68c0\u67e5\u3002",
					"MobInvQueryHelper_clickMobInvQueryOp_0", "scmc-mobim-form", new Object[0]), mobEntryKey, materialKey);
			currentView.showErrorNotification(errMsg);
			return;
		}

		String pcEntryKey = plugin.getPageCache().get(mobEntryKey);
		// The page cache maps the mobile entry key to the PC entry key. A dotted key keeps only
		// the part after the first dot, e.g. "billentry.subentryentity" becomes "subentryentity",
		// and that name is looked up in the PC entity map.
		String subStrOfEntryKey = pcEntryKey.contains(".") ? StringUtils.substringAfter(pcEntryKey, ".") : pcEntryKey;
		
		// 获取业务实体元数据
		MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(plugin.getPcEntityKey());
		EntityType entityType = dataEntityType.getAllEntities().get(subStrOfEntryKey);

		// 获取库存查询配置信息。
		InvQueryConfig invQueryConfig = getInvQueryConfig(plugin, subStrOfEntryKey, invQueryOpItemKey);
		// A sub-entry needs the parent page's current main-entry row as well as its own row, so
		// the two branches below pass different row parameters.
		Boolean isSubEntry = entityType instanceof SubEntryType ? Boolean.TRUE : Boolean.FALSE;

		if (isSubEntry) {
			// 获取主页面
			IFormView parentView = currentView.getParentView();
			// 主页面数据模型。
			IDataModel parentModel = parentView.getModel();
			// 主页面标识。
			String mobFromKeyOfMainPage = parentView.getEntityId();
			// Reads the parent model's current row with the same mobile entry key that is used on
			// the child page.
			int currMainEntryRowIndex = parentModel.getEntryCurrentRowIndex(mobEntryKey);
			customParams.put("mobFormKeyOfSubPage", plugin.getFormKey());
			customParams.put("currSubEntryRowIndex", String.valueOf(currentRowIndex));
			customParams.put("mobFormKeyOfMainPage", mobFromKeyOfMainPage);
			customParams.put("currMainEntryRowIndex", String.valueOf(currMainEntryRowIndex));
		} else {
			// For a top-level entry the current form is the main page and its current row is the
			// main entry row.
			customParams.put("mobFormKeyOfMainPage", plugin.getFormKey());
			customParams.put("currMainEntryRowIndex", String.valueOf(currentRowIndex));
		}

		// 是否为子分录。
		customParams.put("isSubEntry", isSubEntry);

		// 物料为空时进入查询条件页面，否则直接进入查询结果页面
		DynamicObject material = (DynamicObject) model.getValue(materialKey, currentRowIndex);

		// PC端数据实体
		DynamicObject currEntityObject = EntityCacheHelper.getPcEntityFromCache(plugin.getView(), plugin.getPcEntityKey());
		// The config is serialized once. The page cache copy is what dealWithInvRealBalance
		// deserializes on return; the custom parameter copy goes to the opened page.
		String invQueryConfigStr = SerializationUtils.toJsonString(invQueryConfig);
		pageCache.put("invQueryConfigCache", invQueryConfigStr);
		// Serialized as a one-element array with the PC main entity type, so the opened page gets
		// the bill as it stands in the view's cache.
		String pcEntityStr = DynamicObjectSerializeUtil.serialize(new DynamicObject[] {currEntityObject}, dataEntityType);
		customParams.put("invQueryConfig", invQueryConfigStr);
		customParams.put("datasource", pcEntityStr);
		customParams.put("pcEntityKey", plugin.getPcEntityKey());
		// 获取扩展过滤条件
		QFilter filter = fillExpandFilter(currEntityObject, subStrOfEntryKey, currentRowIndex, invQueryOpItemKey);

		// With no material on the row, the condition page opens with only the extension filter.
		// With a material, the mapped row fields become a realbalance filter that is ANDed with
		// the extension filter, and the result list opens directly.
		if (material == null) {
			customParams.put("srcFilterFrom", "msmob_invquerycondition");
			customParams.put("expandQFilter", filter.toSerializedString());
			PageUtils.showFormPage(currentView, "msmob_invquerycondition", customParams, closeCallBack);
		} else {
			// Built from the current row's mapped values; the row index counts within the mobile
			// entry.
			QFilter qFilter = createInvRealBalanceFilter(plugin, currEntityObject, currentRowIndex, invQueryConfig);
			qFilter.and(filter);
			customParams.put("filterCondition", qFilter.toSerializedString());
			customParams.put("srcFilterFrom", "mob_bizbill");
			showInvQueryResultList(plugin, customParams, closeCallBack);
		}
	}

	/**
	 * The default IInvQueryExpand and any extensions registered under
	 * SCMC_MOBIM_INVQUERY_FILTERANDRETURN are called with the bill, entry key, row and operation
	 * key. They share one map, and the QFilter left under "filter" becomes the result.
	 */
	public static QFilter fillExpandFilter(DynamicObject bill, String entryKey, int row, String operateKey) {
		IInvQueryExpand defExpand = new DefaultInvQueryExpand();
		PluginProxy<IInvQueryExpand> pluginProxy = PluginProxy.create(defExpand, IInvQueryExpand.class,
				"SCMC_MOBIM_INVQUERY_FILTERANDRETURN");
		Map<String, QFilter> filterMap = new HashMap<>(1);
		pluginProxy.callAfter(expand -> {
			expand.getExpandFilter(bill, entryKey, row, operateKey, filterMap);
			return null;
		});
		QFilter expandQFilter = filterMap.get("filter");
		// When no extension stores a filter, the identity filter is returned, so callers can
		// serialize it or AND it without a null check.
		expandQFilter = expandQFilter == null ? QFilterHelper.getIdentEqFilter() : expandQFilter;
		return expandQFilter;
	}

	/**
	 * Opens the result page only when the header has an org and the permission check for that org
	 * on im_inv_realbalance passes. With no org, nothing opens and no message is shown.
	 */
	private static void showInvQueryResultList(MobBizBillInfoTplPlugin plugin, Map<String, Object> customParams,
			CloseCallBack closeCallBack) {

		IDataModel model = plugin.getView().getModel();
		IFormView currentView = plugin.getView();
		DynamicObject org = (DynamicObject) model.getValue("org");
		if (org != null) {
			// The org primary key is turned into a Long through its string form before the
			// permission check.
			Long orgId = Long.valueOf(org.getPkValue().toString());
			boolean isView = kd.scmc.msmob.business.helper.PermissionHelper.checkPermission(orgId,
					MetaUtils.getPcAppId("im_inv_realbalance"), "im_inv_realbalance",
					"47150e89000000ac");
			if (isView) {
				PageUtils.showFormPage(currentView, "msmob_invqueryresult", customParams, closeCallBack);
			} else {
				// When the check fails, only a localized error notification is shown and the
				// result page stays closed.
				String errMsg = ResManager.loadKDString("\u60a8\u6ca1\u6709\u5373\u65f6\u5e93\u5b58\u4f59\u989d\u8868\u7684\u67e5\u8be2\u6743\u9650\uff0c\u8bf7\u8054\u7cfb\u7ba1\u7406\u5458\u3002", "MobBizBillInfoTplPlugin_INVQUERY_PERMVIEW",
						"scmc-msmob-form", new Object[0]);
				currentView.showErrorNotification(errMsg);
			}

		}

	}

	/**
	 * 根据控件标识反查所属分录标识。
	 * 
	 * @param plugin  插件。
	 * @param ctrlKey 控件标识。
	 * @return 分录标识，或者空字符串。
	 */
	public static String matchEntryKey(MobBizBillInfoTplPlugin plugin, String ctrlKey) {
		// An empty or null control key returns an empty string before any controls are scanned.
		if (StringUtils.isEmpty(ctrlKey)) {
			return "";
		}
		// Scans the child controls of each top-level card entry in map order and returns the first
		// entry that holds a control with exactly this key. If two entries contain the same key,
		// the first one found wins.
		List<String> allMobEntryKeys = getAllMobEntryKeys(plugin);
		for (String entryKey : allMobEntryKeys) {
			CardEntry cardEntry = (CardEntry) plugin.getControl(entryKey);
			List<Control> controls = cardEntry.getControls();
			for (Control control : controls) {
				String controlKey = control.getKey();
				if (ctrlKey.equals(controlKey)) {
					return cardEntry.getKey();
				}
			}
		}
		return "";
	}

	/**
	 * 获取所有分录标识（不含子分录）。
	 * 
	 * @param plugin 插件。
	 * @return 所有分录标识。
	 */
	protected static List<String> getAllMobEntryKeys(MobBizBillInfoTplPlugin plugin) {
		// Sub-entry types are rejected before the EntryType test. Rejected and non-entry types map
		// to empty strings, which the filter then removes.
		Map<String, EntityType> allEntities = plugin.getView().getModel().getDataEntityType().getAllEntities();
		List<String> entryKeys = allEntities.entrySet().stream().map(mapEntry -> {
			if (mapEntry.getValue() instanceof SubEntryType) {
				return "";
			}
			return mapEntry.getValue() instanceof EntryType ? mapEntry.getKey() : "";
		}).filter(StringUtils::isNotEmpty).collect(Collectors.toList());
		return entryKeys;
	}

	/**
	 * <p>
	 * 获取参数
	 * </p>
	 * 
	 * @param plugin         插件
	 * @param entryKey       分录标识
	 * @param invQueryOpKey  库存查询操作标识
	 * @return 库存查询配置
	 */
	public static InvQueryConfig getInvQueryConfig(MobBizBillInfoTplPlugin plugin, String entryKey, String invQueryOpKey) {

		// 根据参数判定使用新旧获取配置方式。新配置：im_invqueryconf, 旧配置：目标单据查询操作
		boolean newCfg = isUseNewCfg();

		// The source is chosen on every call. Only the old path uses entryKey; the new path takes
		// the entry key from the config record's srcbillentry field.
		InvQueryConfig invQueryConfig;

		if (newCfg) {
			invQueryConfig = getNewConfig(plugin, invQueryOpKey);
		} else {
			invQueryConfig = getOldConfig(plugin, entryKey, invQueryOpKey);
		}

		return invQueryConfig;
	}

	/**
	 * Loads the single enabled config record for the PC bill and operation, then converts it into
	 * settings and field mappings.
	 */
	public static InvQueryConfig getNewConfig(MobBizBillInfoTplPlugin plugin, String invQueryOpKey) {
		// 获取库存查询配置
		DynamicObject invQueryCfg = getInvQueryCfg(plugin, invQueryOpKey);
		return getMapParamFromCfg(invQueryCfg);
	}

	/**
	 * Header fields of the record become the ParameterSetting, and its entry grid becomes the
	 * field mapping list.
	 */
	private static InvQueryConfig getMapParamFromCfg(DynamicObject cfg) {
		InvQueryConfig invQueryConfig = new InvQueryConfig();
		ParameterSetting parameterSetting = createParameterSetting(cfg);
		List<InvQueryFieldMappingRelation> invQueryFieldMappingList = createInvQueryFieldMappings(cfg);
		invQueryConfig.setParameterSetting(parameterSetting);
		invQueryConfig.setInvQueryFieldMappingRelations(invQueryFieldMappingList);
		return invQueryConfig;
	}

	/**
	 * 获取当前单据，操作的库存查询配置
	 * 
	 * @param plugin
	 * @param invQueryOpKey 库存查询操作标识
	 * @return DynamicObject 库存查询启用配置
	 */
	public static DynamicObject getInvQueryCfg(MobBizBillInfoTplPlugin plugin, String invQueryOpKey) {
		// Loads from cache the records for this PC bill and operation key whose enable field
		// equals the string "1".
		Map<Object, DynamicObject> cfgs = BusinessDataServiceHelper.loadFromCache(INVQUERYCONF_META,
				new QFilter(CFG_SRCBILLOBJ, "=", plugin.getPcEntityKey())
						.and(CFG_OPERATEKEY, "=", invQueryOpKey)
						.and(CFG_ENABLE, "=", NEW_CFG_ENABLE)
						.toArray());

		// No matching record raises a business exception, so the query stops here.
		if (cfgs == null || cfgs.isEmpty()) {
			throw new KDBizException(ResManager.loadKDString("\u672a\u627e\u5230\u5e93\u5b58\u67e5\u8be2\u914d\u7f6e\u3002", "MobInvQueryHelper_1",
					"scmc-mobim-form", new Object[0]));
		}
		// 必须存在唯一启用的配置
		if (cfgs.size() > 1) {
			// More than one enabled record also raises a business exception instead of choosing
			// one.
			throw new KDBizException(ResManager.loadKDString("\u5355\u636e\u5e93\u5b58\u67e5\u8be2\u914d\u7f6e\u4e86\u591a\u4e2a\u542f\u7528\u89c4\u5219\uff0c\u8bf7\u7981\u7528\u6216\u8005\u5220\u9664\u591a\u4f59\u7684\u89c4\u5219\u3002",
					"MobInvQueryHelper_0", "scmc-mobim-form", new Object[0]));
		}
		// Exactly one record remains at this point, and it is returned.
		return cfgs.values().toArray(new DynamicObject[0])[0];
	}
	/**
	 * 获取参数
	 * 
	 * @param plugin        插件
	 * @param entryKey      分录标识
	 * @param invQueryOpKey 库存查询操作标识
	 * @return 库存查询配置
	 */
	public static InvQueryConfig getOldConfig(MobBizBillInfoTplPlugin plugin, String entryKey, String invQueryOpKey) {
		// 获取单据元数据
		String entityId = MetadataDao.getIdByNumber(plugin.getPcEntityKey(), MetaCategory.Entity);
		// Reads the runtime metadata of the PC bill by number. The parameter string of the
		// matching scmcinvquery operation is parsed; if no operation matches, the empty string is
		// parsed.
		EntityMetadata entityMetadata = (EntityMetadata) MetadataDao.readRuntimeMeta(entityId, MetaCategory.Entity);
		List<EntityItem<?>> items = entityMetadata.getItems();
		String opParameter = getOperationParameter(plugin, items, invQueryOpKey);
		return parseOpParameter(opParameter, entryKey, invQueryOpKey);
	}

	/**
	 * 是否使用新的配置。逻辑：<br/>
	 * - 数据库无配置、空配置、值非1视作未开启<br/>
	 * - 数据库配置值 == 1 视作开启。
	 * 
	 * @return 是否使用新的配置。<br/>
	 *         true - 新的配置。false - 旧的配置。
	 */
	public static boolean isUseNewCfg() {
		// A missing record, or any value other than "1", selects the old operation-based config.
		DynamicObject invdbParam = BusinessDataServiceHelper.loadSingleFromCache("im_invdbparam", "value",
				new QFilter("key", "=", "newInvqryCfg").toArray());
		if (invdbParam == null || !NEW_CFG_ENABLE.equals(invdbParam.getString("value"))) {
			return false;
		}
		return true;
	}

	private static InvQueryConfig parseOpParameter(String opParameter, String entryKey, String operateKey) {
		// The operation parameter JSON holds "settingparam", an object of settings, and
		// "fielddata", an array of mapping rows. Both are passed on as raw maps.
		Map<String, Object> paramDictionary = SerializationUtils.fromJsonString(opParameter, Map.class);
		Map<String, Object> settingParam = (Map<String, Object>) paramDictionary.get("settingparam");
		List<Map<String, Object>> fieldMappings = (List<Map<String, Object>>) paramDictionary.get("fielddata");
		return createInvQueryConfig(settingParam, fieldMappings, entryKey, operateKey);
	}

	private static InvQueryConfig createInvQueryConfig(Map<String, Object> settingParam,
			List<Map<String, Object>> invQueryFieldMappings, String entryKey, String operateKey) {
		InvQueryConfig invQueryConfig = new InvQueryConfig();
		ParameterSetting parameterSetting = createParameterSetting(settingParam, entryKey, operateKey);
		List<InvQueryFieldMappingRelation> invQueryFieldMappingList = createInvQueryFieldMappings(invQueryFieldMappings);
		invQueryConfig.setParameterSetting(parameterSetting);
		invQueryConfig.setInvQueryFieldMappingRelations(invQueryFieldMappingList);
		return invQueryConfig;
	}

	/**
	 * Copies the record's header fields into ParameterSetting one by one. This variant also sets
	 * filter plugin, no-update key, unit conversion, middle insert, operate key and entry key.
	 */
	private static ParameterSetting createParameterSetting(DynamicObject cfg) {
		ParameterSetting parameterSetting = new ParameterSetting();
		// 回写策略
		String returnType = cfg.getString("returntype");
		// 处理方式
		String dealType = cfg.getString("dealtype");
		// 供应数量字段
		String proQtyField = cfg.getString("proqtyfield");
		// 供应数量规则
		String qtyRule = cfg.getString("qtyrule");
		// 新增行处理
		Boolean newDeal = cfg.getBoolean("newdeal");
		// 动作标识
		String actionId = cfg.getString("actionid");
		// 插件名
		String pluginName = cfg.getString("pluginname");
		// 不更新的分录行唯一标识
		String entryNoUpdateFieldKey = cfg.getString("entrynoupdatefieldkey");
		// 过滤插件名
		String filterPluginName = cfg.getString("filterpluginname");
		// 启用单位换算
		Boolean unitTran = cfg.getBoolean("unittran");
		// 中间数据
		Boolean middleInsert = cfg.getBoolean("middleinsert");
		// 操作标识
		String operateKey = cfg.getString("operatekey");
		// 操作分录标识
		String srcBillEntry = cfg.getString("srcbillentry");
		
		parameterSetting.setReturnType(returnType);
		parameterSetting.setDealType(dealType);
		parameterSetting.setSupplyQtyField(proQtyField);
		parameterSetting.setQtyRule(qtyRule);
		parameterSetting.setNewDeal(newDeal);
		parameterSetting.setActionId(actionId);
		parameterSetting.setPluginName(pluginName);
		parameterSetting.setFilterPluginName(filterPluginName);
		parameterSetting.setEntryNoUpdateFieldKey(entryNoUpdateFieldKey);
		parameterSetting.setUnitTran(unitTran);
		parameterSetting.setMiddleInsert(middleInsert);
		parameterSetting.setOperateKey(operateKey);
		parameterSetting.setEntryKey(srcBillEntry);
		return parameterSetting;
	}
	
	
	/**
	 * Does nothing when settingParam is null or empty, so the caller gets a blank
	 * ParameterSetting.
	 */
	private static ParameterSetting createParameterSetting(Map<String, Object> settingParam, String entryKey,
			String operateKey) {
		ParameterSetting parameterSetting = new ParameterSetting();
		if (settingParam != null && settingParam.size() > 0) {
			// 回写策略
			String returnType = (String) settingParam.get("returntype");
			// 处理方式
			String dealType = (String) settingParam.get("dealtype");
			// 供应数量字段
			String proQtyField = (String) settingParam.get("proqtyfield");
			// 供应数量规则
			String qtyRule = (String) settingParam.get("qtyrule");
			// 新增行处理
			Boolean newDeal = (Boolean) settingParam.get("newdeal");
			// 动作标识
			String actionId = (String) settingParam.get("actionid");
			// 插件名
			String pluginName = (String) settingParam.get("pluginname");
			parameterSetting.setReturnType(returnType);
			parameterSetting.setDealType(dealType);
			parameterSetting.setSupplyQtyField(proQtyField);
			parameterSetting.setQtyRule(qtyRule);
			parameterSetting.setNewDeal(newDeal);
			parameterSetting.setActionId(actionId);
			parameterSetting.setPluginName(pluginName);
			// These four puts write into the settingParam map, not into ParameterSetting. The
			// returned setting therefore has no entry key, operate key, unit conversion or
			// middle-insert value from this path.
			settingParam.put("entrykey", entryKey);
			settingParam.put("operatekey", operateKey);
			// 单位换算
			settingParam.put("unittran", false);
			// 中间暂收
			settingParam.put("middleinsert", false);
		}
		return parameterSetting;
	}

	/**
	 * Converts each grid row into the same map shape used by the old JSON fielddata, so both
	 * sources go through one mapping builder. A null record or an empty grid gives an empty list.
	 */
	private static List<InvQueryFieldMappingRelation> createInvQueryFieldMappings(DynamicObject cfg) {
		List<InvQueryFieldMappingRelation> fieldMappingConfigs = new ArrayList<>(10);
		if (cfg == null) {
			return fieldMappingConfigs;
		}
		DynamicObjectCollection entries = cfg.getDynamicObjectCollection("entryentity");

		if (entries == null || entries.isEmpty()) {
			return fieldMappingConfigs;
		}

		List<Map<String, Object>> fields = new ArrayList<>(entries.size());
		for (DynamicObject entry : entries) {
			Map<String, Object> field = new HashMap<>(9);
			// seq is 1-based and row is 0-based, e.g. seq 3 gives row 2.
			field.put("row", entry.getInt("seq") - 1);
			field.put("metadatakey", entry.get("invacccol"));
			field.put("metadata", entry.get("invacccolno"));
			field.put("currentmetadatakey", entry.get("srcbillcol"));
			field.put("currentmetadata", entry.get("srcbillcolno"));
			field.put("qfilter", entry.get("qfilter"));
			field.put("update", entry.get("update"));
			field.put("match", entry.get("match"));
			field.put("returnorder", entry.get("returnorder"));
			fields.add(field);
		}
		// Sorts by returnorder descending, then by row ascending. The builder loops over
		// query-condition fields first, so this order holds only among rows that map to the same
		// inventory field.
		fields.sort(new MapFieldComparator());

		return createInvQueryFieldMappings(fields);
	}

	/**
	 * Pairs each field of the msmob_invquerycondition data source config with each mapping row. A
	 * relation is kept when the row's metadatakey equals that field's real-balance key and the row
	 * names a source field; rows that match no condition field are dropped.
	 */
	private static List<InvQueryFieldMappingRelation> createInvQueryFieldMappings(
			List<Map<String, Object>> invQueryFieldMappings) {
		List<InvQueryFieldMappingRelation> fieldMappingConfigs = new ArrayList<>(10);
		if (invQueryFieldMappings == null || invQueryFieldMappings.isEmpty()) {
			return fieldMappingConfigs;
		}
		// 查询条件字段映射
		Map<String, PropertyNode> fieldMapping = getFieldMappingOfQueryCondition();

		// The outer loop is over condition fields, so the output is grouped by condition field in
		// that map's iteration order.
		for (Map.Entry<String, PropertyNode> fieldMappingEntry : fieldMapping.entrySet()) {

			// 过滤字段标识
			String invFilterFieldkey = fieldMappingEntry.getKey();
			// 即时库存余额表字段
			PropertyNode realBalFieldNode = fieldMappingEntry.getValue();
			String realBalFieldKey = realBalFieldNode.getFieldKey();
			for (Map<String, Object> fieldMappingInfo : invQueryFieldMappings) {
				// 获取即时库存表的字段名
				String invRealBalFieldKey = (String) fieldMappingInfo.get("metadatakey");
				// 获取源单据字段名
				String pcFieldKey = (String) fieldMappingInfo.get("currentmetadatakey");

				// 获取是否存在过滤项
				Boolean isFilter = (Boolean) fieldMappingInfo.get("qfilter");
				// 是否更新
				Boolean isUpdate = (Boolean) fieldMappingInfo.get("update");
				// 是否匹配
				Boolean isMatch = (Boolean) fieldMappingInfo.get("match");

				// 即时库存字段一致且源单字段有值时，记录该映射
				if (realBalFieldKey.equals(invRealBalFieldKey) && !StringUtils.isEmpty(pcFieldKey)) {
					// A new relation object is built for each config row that names this query-condition
					// field, so several rows on the same inventory field each keep their own values.
					InvQueryFieldMappingRelation invQueryFieldMapping = new InvQueryFieldMappingRelation();
					// Missing flags default to false. Later loops unbox getMatch, getFilter and
					// getUpdate directly.
					isMatch = isMatch == null ? Boolean.FALSE : isMatch;
					isFilter = isFilter == null ? Boolean.FALSE : isFilter;
					isUpdate = isUpdate == null ? Boolean.FALSE : isUpdate;
					Object row = fieldMappingInfo.get("row");

					// row and returnorder are copied only when they are Integer values; any other
					// type leaves the relation's default.
					if (row instanceof Integer) {
						invQueryFieldMapping.setRow((Integer) row);
					}
					Object returnOrder = fieldMappingInfo.get("returnorder");

					if (returnOrder instanceof Integer) {
						invQueryFieldMapping.setReturnOrder((Integer) returnOrder);
					}
					invQueryFieldMapping.setMatch(isMatch);
					invQueryFieldMapping.setFilter(isFilter);
					invQueryFieldMapping.setUpdate(isUpdate);
					invQueryFieldMapping.setPcFieldKey(pcFieldKey);
					invQueryFieldMapping.setRealBalFieldKey(realBalFieldKey);
					invQueryFieldMapping.setInvFilterFieldKey(invFilterFieldkey);
					fieldMappingConfigs.add(invQueryFieldMapping);
				}
			}
		}
		return fieldMappingConfigs;
	}

	/**
	 * 获取查询条件字段的配置信息
	 * 
	 * @return key为字段标识，value为即时库存余额表字段映射节点.
	 */
	private static Map<String, PropertyNode> getFieldMappingOfQueryCondition() {
		// The msmob_invquerycondition data source config maps each condition field key to its
		// realbalance field node.
		IDataSourceConfigService dataSourceConfigService = new DataSourceConfigServiceImpl();
		DataSourceConfig dataSourceConfig = dataSourceConfigService.getDataSourceConfig("msmob_invquerycondition");
		return dataSourceConfig.getFieldMapping();
	}

	private static String getOperationParameter(MobBizBillInfoTplPlugin plugin, List<EntityItem<?>> items,
			String invQueryOpKey) {
		// Only the metadata item whose key equals the PC entity key is examined, and it is cast to
		// BillEntity. The first operation of type scmcinvquery with the given key supplies the
		// string.
		String pcEntityKey = plugin.getPcEntityKey();
		for (EntityItem<?> item : items) {
			String itemKey = item.getKey();

			if (!pcEntityKey.equals(itemKey)) {
				continue;
			}

			List<Operation> operations = ((BillEntity) item).getOperations();

			for (Operation operation : operations) {
				String key = operation.getKey();
				String operationType = operation.getOperationType();

				// 判断是否是类型为 scmcinvquery 的操作，并且标识为约定标识
				if (INV_QUERY_OP_TYPE_KEY.equals(operationType) && key.equals(invQueryOpKey)) {
					CustOperationParameter operationParameter = (CustOperationParameter) operation.getParameter();
					// This is the raw JSON text that parseOpParameter reads; no match in any item
					// leads to the empty string below.
					return operationParameter.getParameter();
				}
			}
		}
		return "";
	}
	
	/**
	 * 创建即时库存余额的库存过滤器.
	 *
	 * @param plugin               视图插件.
	 * @param currEntityObject     源单数据.
	 * @param entryRowIndex        当前分录行下标.
	 * @param invQueryConfig       库存查询配置.
	 * @return QFilter 即时库存余额的过滤器.
	 */
	private static QFilter createInvRealBalanceFilter(MobBizBillInfoTplPlugin plugin,
			DynamicObject currEntityObject, int entryRowIndex, InvQueryConfig invQueryConfig) {

		// Starts from an always-true identity comparison, so each mapped condition can be added
		// with and.
		QFilter invRealBalanceFilter = new QFilter("1", "=", SCMCBaseBillMobConst.IDENT_EQ_VAL);

		List<InvQueryFieldMappingRelation> invQueryFieldMappingRelations = invQueryConfig.getInvQueryFieldMappingRelations();

		for (InvQueryFieldMappingRelation invQueryFieldMapping : invQueryFieldMappingRelations) {

			Boolean isFilter = invQueryFieldMapping.getFilter();

			// Only mappings flagged as filters add conditions.
			if (!isFilter) {
				continue;
			}

			String pcFieldKey = invQueryFieldMapping.getPcFieldKey();

			// The property is looked up by the last segment of a dotted key, e.g.
			// "billentry.material" gives "material". The full key is still used to read header
			// values.
			String tempPcFieldKey = pcFieldKey.contains(".") ? pcFieldKey.substring(pcFieldKey.lastIndexOf(".") + 1)
					: pcFieldKey;

			IDataEntityProperty property = ((BillEntityType) currEntityObject.getDynamicObjectType())
					.findProperty(tempPcFieldKey);

			Object fieldValue = null;
			// Where the property lives decides how its value is read. Header fields come from the
			// bill, entry fields from the PC row that matches the mobile row, and sub-entry fields
			// from getSubEntryFieldValue, which throws. An unknown property leaves the value null,
			// so the mapping is skipped.
			if (isHeadProp(property)) {
				fieldValue = currEntityObject.get(pcFieldKey);
			} else if (isSubEntryProp(property)) {
				IDataEntityType parent = property.getParent();
				IDataEntityType entry = parent.getParent();
				String pcEntryKey = entry.getName();
				String pcSubEntryKey = parent.getName();
				fieldValue = getSubEntryFieldValue(currEntityObject, pcEntryKey, pcSubEntryKey, pcFieldKey, entryRowIndex);
			} else if (isEntryProp(property)) {
				String entryKey = property.getParent().getName();
				fieldValue = getEntryFieldValue(plugin, currEntityObject, entryKey, pcFieldKey, entryRowIndex);
			}

			// 字段值为空时不参与过滤。
			if (fieldValue == null || "".equals(fieldValue)) {
				continue;
			}

			// 获取即时库存余额的对应字段值
			String realBalFieldKey = invQueryFieldMapping.getRealBalFieldKey();

			// Base data is compared by id. When its type has a masterid base-data property, the
			// master object is used. For example, realbalance key material and master id 100 give
			// the condition material.id = 100.
			if (fieldValue instanceof DynamicObject) {
				IDataEntityProperty masterIdProp = ((RefEntityType) ((DynamicObject) fieldValue)
						.getDynamicObjectType())
						.findProperty("masterid");

				if (masterIdProp instanceof BasedataProp) {
					fieldValue = ((DynamicObject) fieldValue).get("masterid");
				}

				Long id = ((DynamicObject) fieldValue).getLong("id");

				StringBuilder newFieldKey = new StringBuilder();
				newFieldKey.append(realBalFieldKey);
				newFieldKey.append('.');
				newFieldKey.append("id");

				invRealBalanceFilter.and(newFieldKey.toString(), "=", id);
			} else if (fieldValue instanceof Object[]) {
				invRealBalanceFilter.and(realBalFieldKey, "in", fieldValue);
			} else {
				// Any other value is compared for equality as it is.
				invRealBalanceFilter.and(realBalFieldKey, "=", fieldValue);
			}
		}
		return invRealBalanceFilter;
	}

	/**
	 * Always throws a business exception with a localized message, so this helper never returns a
	 * sub-entry value.
	 */
	protected static Object getSubEntryFieldValue(DynamicObject currEntityObject, String pcEntryKey,
			String pcSubEntryKey, String pcSubEntryFieldKey, int subEntryRowIndex) {
		String errMsg = String.format(ResManager.loadKDString(
				"\u5f53\u524d\u9875\u9762\u6682\u4e0d\u652f\u6301\u5b50\u5206\u5f55\u5b57\u6bb5\u503c\u7684\u83b7\u53d6\uff0c\u8bf7\u91cd\u5199MobBizBillInfoTplPlugin.getSubEntryFieldValue\u65b9\u6cd5\u3002",
				"MobBizBillInfoTplPlugin_getSubEntryFieldValue", "scmc-msmob-form", new Object[0]));
		throw new KDBizException(errMsg);
	}

	private static Object getEntryFieldValue(MobBizBillInfoTplPlugin plugin, DynamicObject currEntityObject,
			String pcEntryKey, String pcEntryFieldKey, int entryRowIndex) {
		// The mobile form's data source config names the mobile field that holds the PC entry id.
		// That id is read from the given mobile row, and the PC row with the same primary key is
		// chosen.
		IDataModel model = plugin.getView().getModel();
		DataSourceConfig dataSourceConfig = getDataSourceConfig(plugin);
		EntryMappingRelationship entryMappingRelationship = DataSourceConfigHelper.getEntryMappingRelationship(dataSourceConfig, pcEntryKey);
		String mobEntryIdKey = entryMappingRelationship.getMobEntryIdKey();
		Long mobEntryId = (Long) model.getValue(mobEntryIdKey, entryRowIndex);

		DynamicObjectCollection entryRowColl = currEntityObject.getDynamicObjectCollection(pcEntryKey);

		// Optional.get throws NoSuchElementException when no PC row has the id read from the
		// mobile row.
		DynamicObject currEntryRow = entryRowColl.stream().filter(entryRow -> entryRow.getPkValue().equals(mobEntryId))
				.findFirst().get();

		// Cut to the last segment, e.g. "billentry.qty" gives "qty", because row properties are
		// named without the entry prefix.
		pcEntryFieldKey = pcEntryFieldKey.contains(".")
				? pcEntryFieldKey.substring(pcEntryFieldKey.lastIndexOf(".") + 1)
				: pcEntryFieldKey;

		return currEntryRow.get(pcEntryFieldKey);
	}

	protected static DataSourceConfig getDataSourceConfig(MobBizBillInfoTplPlugin plugin) {
		IDataSourceConfigService dataSourceConfigService = new DataSourceConfigServiceImpl();
		// Looks up the data source config by the plugin's mobile form key.
		return dataSourceConfigService.getDataSourceConfig(plugin.getFormKey());
	}

	protected IDataSourceConfigService getDataSourceConfigService() {
		return new DataSourceConfigServiceImpl();
	}

	/**
	 * 判断对象是否为实体头属性
	 * 
	 * @param property 实体属性类的父类{@link IDataEntityProperty}
	 * @return 判断结果 true或false
	 */
	private static boolean isHeadProp(IDataEntityProperty property) {
		// A null property counts as not a header property.
		return property == null ? false : (property.getParent() instanceof MainEntityType);
	}

	/**
	 * 判断对象是否为子分录属性
	 * 
	 * @param property 实体属性类的父类{@link IDataEntityProperty}
	 * @return 判断结果 true或false
	 */
	private static boolean isSubEntryProp(IDataEntityProperty property) {
		return property == null ? false : (property.getParent() instanceof SubEntryType);
	}

	/**
	 * 判断对象是否为分录属性
	 * 
	 * @param property 实体属性类的父类{@link IDataEntityProperty}
	 * @return 判断结果 true或false
	 */
	private static boolean isEntryProp(IDataEntityProperty property) {
		// Sub-entry properties are ruled out first; only properties whose parent is an EntryType
		// pass.
		return !isSubEntryProp(property) && property != null
				&& (property.getParent() instanceof EntryType);
	}

	/**
	 * 回调事件
	 * 
	 * @param plugin                单据移动表单插件
	 * @param closedCallBackEvent   回调事件
	 */
	public static void closedCallBack(MobBizBillInfoTplPlugin plugin, ClosedCallBackEvent closedCallBackEvent) {
		// Both action ids carry a JSON array of realbalance ids as return data, which is applied
		// to the bill. Other ids apply nothing.
		String actionId = closedCallBackEvent.getActionId();

		switch (actionId) {
			case "clickMobInvQueryOpCallBack":
			case "queryOpCallBack":
				String returnData = (String) closedCallBackEvent.getReturnData();
				// fastjson parses the return text into a List; the element type is not checked at
				// this point.
				List<Long> pcEntityIds = (List<Long>) JSON.parseObject(returnData, List.class);
				mobInvQueryCloseCallBack(plugin, pcEntityIds);
				break;
			default:
				break;
		}
		// The plugin's entry entity is refreshed after every close, whatever the action id.
		String entryKey = plugin.getEntryEntity();
		plugin.getView().updateView(entryKey);
	}

	/**
	 * 关闭回调
	 *
	 * @param plugin    视图插件
	 * @param ids       即时库存余额表的id集合.
	 */
	public static void mobInvQueryCloseCallBack(MobBizBillInfoTplPlugin plugin, List<Long> ids) {
		// A null list means nothing was returned, so the bill is left as it is.
		if (ids == null) {
			return;
		}
		// PC端实体元数据
		MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(plugin.getPcEntityKey());
		//PC端实体数据
		DynamicObject dealPcEntity = dealWithInvRealBalance(plugin, ids);
		// 保存到页面缓存
		EntityCacheHelper.savePcEntityToPageCache(plugin.getPcEntityStorageView(), dealPcEntity);
		// The processed entity is saved to the storage view's cache before it is loaded into the
		// mobile page.
		updateEntityCache(plugin,dataEntityType, dealPcEntity);
	}

	protected static final void updateEntityCache(MobBizBillInfoTplPlugin plugin, MainEntityType dataEntityType, DynamicObject pcEntity) {
		// With no entity or type, nothing is pushed to the page.
		if (pcEntity == null || dataEntityType == null) {
			return;
		}
		// Loads the processed PC entity into the mobile page; the true flag is passed on to
		// DataSourceHelper.
		DataSourceHelper.loadPcEntityToMobilePage(plugin, pcEntity, true);
	}
	protected static IPageCache getMainPageCache(MobBizBillInfoTplPlugin plugin) {
		// Returns the plugin's own page cache.
		return plugin.getPageCache();
	}

	/**
	 * 处理结果集的数据
	 *
	 * @param plugin 视图插件.
	 *
	 * @return PC端实体类型.
	 */
	protected static DynamicObject dealWithInvRealBalance(MobBizBillInfoTplPlugin plugin, List<Long> ids) {
		// curEntryRowId holds the primary key of the matched row, and newEntryRowIds holds those
		// of added rows. Both are reported to the after-return extension.
		Long curEntryRowId = null;
		List<Long> newEntryRowIds = new ArrayList<>(4);
		IPageCache pageCache = plugin.getPageCache();
		String pcEntityKey = plugin.getPcEntityKey();
		DynamicObject pcEntityFromCache = EntityCacheHelper.getPcEntityFromCache(plugin.getView(), pcEntityKey);
		// 通过行操作控件反查移动端分录标识
		String mobEntryKey = matchEntryKey(plugin, "op_more");
		String pcEntryKey = pageCache.get(mobEntryKey);
		DynamicObject pcEntity = pcEntityFromCache;
		// 获取缓存中的查询配置
		String invQueryConfigCache = pageCache.get("invQueryConfigCache");
		// 字符串转实体类参数：config
		InvQueryConfig invQueryConfig = SerializationUtils.fromJsonString(invQueryConfigCache, InvQueryConfig.class);

		ParameterSetting parameterSetting = invQueryConfig.getParameterSetting();
		String returnType = parameterSetting.getReturnType();
		boolean newDeal = parameterSetting.getNewDeal();

		// The string "null" as returnType turns write-back off, and the cached entity is returned
		// as it is.
		if ("null".equals(returnType)) {
			return pcEntity;
		}
		// For "single", only the first id is kept; the caller's list is changed in place.
		if ("single".equals(returnType)) {
			Long id = ids.get(0);
			ids.clear();
			ids.add(id);
		}

		List<InvQueryFieldMappingRelation> invQueryFieldMappingRelations = invQueryConfig.getInvQueryFieldMappingRelations();
		boolean hasMatched = false;
		// 当前PC端分录行数据
		DynamicObject currPcEntryRow = getCurrEntryRow(plugin, pcEntity, mobEntryKey);

		for (int i = 0; i < ids.size(); i++) {
			// 获取即时库存余额表实体类
			DynamicObject invRealBalance = BusinessDataServiceHelper.loadSingle(ids.get(i), "im_inv_realbalance");
			boolean isMatch = false;
			// Available and locked quantities are filled in from reservation data first, so that
			// matching and write-back see them.
			updateQtyInfoOfInvRealBalance(invRealBalance);
			// 页面当前分录行不存在，直接返回
			if (currPcEntryRow == null) {
				return pcEntity;
			}

			// 当前分录的信息即时库存表单据分录是否相匹，只匹配一次
			if (!hasMatched) {
				// Only the first matching id updates the current row. For example, with ids [A, B]
				// that both match, A updates the row, and B adds a new row if newdeal is on or is
				// ignored otherwise.
				isMatch = isMatchAll(currPcEntryRow, invRealBalance, invQueryFieldMappingRelations);
				hasMatched = isMatch;
			}
			if (isMatch) {
				// 记录当前行标识。
				int currEntryRowIndex = Integer.parseInt(plugin.getPageCache().get("currEntryRowIndexOfInvQuery"));
				// The matched row is read again from pcEntity at the cached row index, and its
				// primary key is kept for the extension.
				DynamicObject selectEntryRow = plugin.getVisitingContext().getEntryRows(pcEntity, pcEntryKey).get(currEntryRowIndex);
				curEntryRowId = (Long) selectEntryRow.getPkValue();
				handleReturnDataInMatchedRow(plugin, pcEntityFromCache, pcEntryKey, invQueryConfig, invQueryFieldMappingRelations, selectEntryRow,
						invRealBalance);
				hasMatched = true;
			} else {
				if (newDeal) {
					// 新增行处理
					boolean isDrawByBOTP = isDrawByBOTP(plugin, pcEntityFromCache, pcEntryKey, pcEntityKey);

					// 下推生成的分录不支持新增行
					if (isDrawByBOTP) {
						String errMsg = ResManager.loadKDString("\u6682\u4e0d\u652f\u6301\u4e0b\u63a8\u5355\u636e\u3002", "MobInvQueryHelper_2",
								"scmc-mobim-form", new Object[0]);
						throw new KDBizException(errMsg);
					}

					// Adds a row through the plugin's entry-added handler. This replaces the
					// cached PC entity, which is why the entity is read again just below.
					DataChangedHandlerHelper.afterEntryAddedOperation(
							plugin,
							plugin.getEntryRowAddedHandler(),
							plugin.getEntryEntity(),
							null);

					// 执行完afterEntryAddedOperation这个方法，缓存会改变。重新获取缓存。
					pcEntity = EntityCacheHelper.getPcEntityFromCache(plugin);

					// The new row is taken at the mobile model's current row index after the add,
					// and its primary key is collected.
					DynamicObject addPcEntryRow = (DynamicObject) (plugin.getVisitingContext()
							.getEntryRows(pcEntity, pcEntryKey)
							.get(plugin.getView().getModel().getEntryCurrentRowIndex(mobEntryKey)));

					newEntryRowIds.add((Long) addPcEntryRow.getPkValue());

					handleReturnDataInNewRow(plugin, pcEntityFromCache, pcEntryKey,
							invQueryConfig, invQueryFieldMappingRelations,
							addPcEntryRow,
							invRealBalance);
				}
			}
			// 保存到页面缓存。
			EntityCacheHelper.savePcEntityToPageCache(plugin.getView(), pcEntity);
		}

		// Copied into effectively final locals for use inside the lambda.
		Long finalCurEntryRowId = curEntryRowId;
		DynamicObject finalPcEntity = pcEntity;
		PluginProxy<MobImBillInvQueryExpand> pluginProxy =
				PluginProxy.create(MobImBillInvQueryExpand.class,
						"SCMC_MOBIM_INVQUERY_EXPAND_AFTER_RETURN_DATA");
		// Each expansion under SCMC_MOBIM_INVQUERY_EXPAND_AFTER_RETURN_DATA runs only when its
		// entity key equals the PC entity name. It receives the view, entity, PC entry key,
		// matched row id (null when none matched) and the new row ids.
		pluginProxy.callReplace(invQueryExpand -> {
			String entityKey = invQueryExpand.getEntityKey();
			String name = finalPcEntity.getDataEntityType().getName();
			if (entityKey.equals(name)) {
				invQueryExpand.afterReturnData(plugin.getView(), finalPcEntity,
						pcEntryKey, finalCurEntryRowId, newEntryRowIds);
			}
			return null;
		});

		return pcEntity;
	}
	/**
	 * 处理新分录行产生的数据.
	 *
	 * @param plugin                        视图插件.
	 * @param pcEntityFromCache             源单数据.
	 * @param pcEntryKey                    PC端分录标识.
	 * @param invQueryConfig                库存查询配置.
	 * @param invQueryFieldMappingRelations 字段映射关系.
	 * @param currPcEntryRow                变更分录行.
	 * @param invRealBalance                即时库存余额表.
	 */
	private static void handleReturnDataInNewRow(MobBizBillInfoTplPlugin plugin,
			DynamicObject pcEntityFromCache, String pcEntryKey,
			InvQueryConfig invQueryConfig,
			List<InvQueryFieldMappingRelation> invQueryFieldMappingRelations,
			DynamicObject currPcEntryRow, DynamicObject invRealBalance) {

		// 实物字段，以qty为key的集合
		Map<String, String> invQtyMap = new HashMap<>(16);
		// pc 侧的数量信息字段进行管理
		Map<String, BigDecimal> qtyMap = new HashMap<>(16);
		// 可用数量、可用基本数量、可用辅助数量
		Map<String, BigDecimal> avbQtyMap = new HashMap<>(16);
		// A new row takes every mapping flagged for match or update. A matched row takes only
		// mappings flagged for update, so fields used for matching are filled only on new rows.
		ParameterSetting parameterSetting = invQueryConfig.getParameterSetting();
		String qtyRule = parameterSetting.getQtyRule();
		// 实物数量信息字段
		List<String> qtyFields = MobInvQueryConst.INV_REAL_BALANCE_QTY_FIELDS;
		// 可用实物数量信息字段
		List<String> avbQtyFields = MobInvQueryConst.INV_REAL_BALANCE_AVBQTY_FIELDS;

		// The line type is set before the fields, so the mapped values are written on top of it.
		setLineType(currPcEntryRow);

		for (InvQueryFieldMappingRelation fieldMappingRelation : invQueryFieldMappingRelations) {
			// 是否匹配
			Boolean match = fieldMappingRelation.getMatch();
			// 是否回写
			Boolean update = fieldMappingRelation.getUpdate();

			// A mapping is skipped only when both flags are false.
			if (Boolean.FALSE.equals(match) && Boolean.FALSE.equals(update)) {
				continue;
			}
			// pc 单据字段
			String pcFieldKey = fieldMappingRelation.getPcFieldKey();
			String setValuePcFieldKey = getPcFieldKeyOfSettingValue(pcFieldKey);
			// 库存查询字段
			String invRealBalanceFieldKey = fieldMappingRelation.getRealBalFieldKey();
			// 映射的值
			Object invRealBalFieldValue;

			// The material is not copied directly. The material inventory info record for the
			// realbalance org is loaded with the type of the PC field, and that object is written.
			if ("material".equals(invRealBalanceFieldKey)) {
				DynamicObject org = (DynamicObject) invRealBalance.get("org");
				DynamicObject material = (DynamicObject) invRealBalance.get(invRealBalanceFieldKey);

				Long orgId = org.getLong("id");
				String orgNumber = org.getString("number");

				invRealBalFieldValue = getMaterialInvInfo(material, orgId, orgNumber, setValuePcFieldKey, pcEntityFromCache);
			} else if (invRealBalanceFieldKey.contains("qty")) {
				// 存入map，方便基本数量、数量、辅助数量，三种的数量单位联动
				invQtyMap.put(invRealBalanceFieldKey, setValuePcFieldKey);

				BigDecimal reqQty = currPcEntryRow.getBigDecimal(setValuePcFieldKey);
				BigDecimal supplyQty = invRealBalance.getBigDecimal(invRealBalanceFieldKey);

				// Any key containing "qty" goes through the quantity rule. With minrule and a
				// non-zero requirement, the smaller value wins, e.g. required 10 and supply 6 give
				// 6. reqqty keeps the row value; otherwise supply is used, including minrule when
				// the row quantity is null or zero.
				if (reqQty != null && reqQty.compareTo(BigDecimal.ZERO) != 0
						&& "minrule".equals(qtyRule)) {
					invRealBalFieldValue = reqQty.compareTo(supplyQty) > 0 ? supplyQty : reqQty;
				} else if ("reqqty".equals(qtyRule)) {
					// 取需求量。
					invRealBalFieldValue = reqQty;
				} else {
					invRealBalFieldValue = supplyQty;
				}
				// 判断数量字段标识，获取的值
				if (avbQtyFields.contains(invRealBalanceFieldKey)) {
					avbQtyMap.put(setValuePcFieldKey, (BigDecimal) invRealBalFieldValue);
				} else if (qtyFields.contains(invRealBalanceFieldKey)) {
					qtyMap.put(setValuePcFieldKey, (BigDecimal) invRealBalFieldValue);
				}
			} else {
				invRealBalFieldValue = invRealBalance.get(invRealBalanceFieldKey);
			}

			// 设置成匹配的单据值。
			currPcEntryRow.set(setValuePcFieldKey, invRealBalFieldValue);

			// A lot number write is followed by the lot master link when lot master files are in
			// use.
			if ("lotnum".equals(invRealBalanceFieldKey)) {
				setLotValue(plugin, pcEntityFromCache, invRealBalance, currPcEntryRow, pcEntryKey, pcFieldKey);
			}
		}
		// The second-unit rule is decided from the row after all writes. It is then applied to the
		// qty/qty2nd pair and to the avbqty/avbqty2nd pair in turn.
		boolean updateZeroToQty2nd = isUpdateZeroToQty2nd(currPcEntryRow, invQueryFieldMappingRelations);
		setBillQtyByDirFromQty(currPcEntryRow, qtyMap, invQtyMap, updateZeroToQty2nd, "qty", "qty2nd");
		setBillQtyByDirFromQty(currPcEntryRow, avbQtyMap, invQtyMap, updateZeroToQty2nd, "avbqty", "avbqty2nd");
	}


	/**
	 * 处理匹配行产生的数据.
	 *
	 * @param plugin                        视图插件.
	 * @param pcEntityFromCache             源单数据.
	 * @param pcEntryKey                    PC端分录标识.
	 * @param invQueryConfig                库存查询配置.
	 * @param invQueryFieldMappingRelations 字段映射关系.
	 * @param currPcEntryRow                变更分录行.
	 * @param invRealBalance                即时库存余额表.
	 */
	private static void handleReturnDataInMatchedRow(MobBizBillInfoTplPlugin plugin,
			DynamicObject pcEntityFromCache, String pcEntryKey,
			InvQueryConfig invQueryConfig,
			List<InvQueryFieldMappingRelation> invQueryFieldMappingRelations,
			DynamicObject currPcEntryRow, DynamicObject invRealBalance) {
		// Same write-back as for a new row, except that mappings not flagged update are skipped,
		// and the line type is set first.
		setLineType(currPcEntryRow);
		// 实物字段，以qty为key的集合
		Map<String, String> invQtyMap = new HashMap<>(16);
		// pc 侧的数量信息字段进行管理
		Map<String, BigDecimal> qtyMap = new HashMap<>(16);
		// 可用数量、可用基本数量、可用辅助数量
		Map<String, BigDecimal> avbQtyMap = new HashMap<>(16);
		// 实物数量信息字段
		List<String> qtyFields = MobInvQueryConst.INV_REAL_BALANCE_QTY_FIELDS;
		// 可用实物数量信息字段
		List<String> avbQtyFields = MobInvQueryConst.INV_REAL_BALANCE_AVBQTY_FIELDS;
		ParameterSetting parameterSetting = invQueryConfig.getParameterSetting();
		String qtyRule = parameterSetting.getQtyRule();

		for (InvQueryFieldMappingRelation fieldMappingRelation : invQueryFieldMappingRelations) {

			// 是否更新
			Boolean isUpdate = fieldMappingRelation.getUpdate();

			// An update flag of false skips the mapping even when it is flagged for match.
			if (!isUpdate) {
				continue;
			}
			// pc 单据字段
			String pcFieldKey = fieldMappingRelation.getPcFieldKey();
			String setValuePcFieldKey = getPcFieldKeyOfSettingValue(pcFieldKey);
			// 库存查询字段
			String invRealBalanceFieldKey = fieldMappingRelation.getRealBalFieldKey();
			// 映射的值
			Object invRealBalFieldValue;

			if ("material".equals(invRealBalanceFieldKey)) {
				DynamicObject org = (DynamicObject) invRealBalance.get("org");
				DynamicObject material = (DynamicObject) invRealBalance.get(invRealBalanceFieldKey);

				Long orgId = org.getLong("id");
				String orgNumber = org.getString("number");
				invRealBalFieldValue = getMaterialInvInfo(material, orgId, orgNumber, setValuePcFieldKey, pcEntityFromCache);
			} else if (invRealBalanceFieldKey.contains("qty")) {
				// 存入map，方便基本数量、数量、辅助数量，三种的数量单位联动
				invQtyMap.put(invRealBalanceFieldKey, setValuePcFieldKey);

				BigDecimal reqQty = currPcEntryRow.getBigDecimal(setValuePcFieldKey);
				BigDecimal supplyQty = invRealBalance.getBigDecimal(invRealBalanceFieldKey);

				// Same rule as for new rows, e.g. minrule with 4 required and 9 supplied writes 4.
				if (reqQty != null && reqQty.compareTo(BigDecimal.ZERO) != 0
						&& "minrule".equals(qtyRule)) {
					invRealBalFieldValue = reqQty.compareTo(supplyQty) > 0 ? supplyQty : reqQty;
				} else if ("reqqty".equals(qtyRule)) {
					// 取需求量。
					invRealBalFieldValue = reqQty;
				} else {
					invRealBalFieldValue = supplyQty;
				}
				// 判断数量字段标识，获取的值
				if (avbQtyFields.contains(invRealBalanceFieldKey)) {
					avbQtyMap.put(setValuePcFieldKey, (BigDecimal) invRealBalFieldValue);
				} else if (qtyFields.contains(invRealBalanceFieldKey)) {
					qtyMap.put(setValuePcFieldKey, (BigDecimal) invRealBalFieldValue);
				}
			} else {
				invRealBalFieldValue = invRealBalance.get(invRealBalanceFieldKey);
			}
			// 设置成匹配的单据值。
			currPcEntryRow.set(setValuePcFieldKey, invRealBalFieldValue);

			if ("lotnum".equals(invRealBalanceFieldKey)) {
				setLotValue(plugin, pcEntityFromCache, invRealBalance, currPcEntryRow, pcEntryKey, pcFieldKey);
			}
		}
		boolean updateZeroToQty2nd = isUpdateZeroToQty2nd(currPcEntryRow, invQueryFieldMappingRelations);
		setBillQtyByDirFromQty(currPcEntryRow, qtyMap, invQtyMap, updateZeroToQty2nd, "qty", "qty2nd");
		setBillQtyByDirFromQty(currPcEntryRow, avbQtyMap, invQtyMap, updateZeroToQty2nd, "avbqty", "avbqty2nd");
	}

	/**
	 * 判断业务单据分录是否通过下推生成.
	 *
	 * @param bill 源单据.
	 * @param entryKey 分录名称.
	 * @param pcEntityKey 源单据标识.
	 * @return 分录是否通过下推生成.
	 */
	private static boolean isDrawByBOTP(MobBizBillInfoTplPlugin plugin, DynamicObject bill, String entryKey, String pcEntityKey) {

		// Returns false early for a blank entry key, an entry with no rows, or a bill whose link
		// set has no items.
		if (entryKey == null || StringUtils.isBlank(entryKey)) {
			return false;
		}

		DynamicObjectCollection entrys = plugin.getVisitingContext().getEntryRows(bill, entryKey);

		if (entrys == null || entrys.size() == 0) {
			return false;
		}

		LinkSetElement linkSet = ConvertMetaServiceHelper.loadLinkSet(pcEntityKey);

		if (linkSet == null || linkSet.getItems() == null || linkSet.getItems().isEmpty()) {
			return false;
		}

		// 1.根据分录标识获取linkEntityKey
		String linkEntityKey = getEntryLinkEntityKey(entryKey, pcEntityKey);
		// The link entity found in metadata is the default; a link set item whose parent is this
		// entry replaces it.
		List<LinkSetItemElement> items = linkSet.getItems();

		// 2.优先取关联配置中该分录对应的关联子实体标识
		for (LinkSetItemElement item : items) {
			if (entryKey.equals(item.getParentEntityKey())) {
				linkEntityKey = item.getLinkEntityKey();
				break;
			}
		}

		MainEntityType dataEntityType = (MainEntityType) bill.getDataEntityType();

		// When the bill type has no property with that link key, the entry counts as not pushed
		// down.
		IDataEntityProperty dataEntityProperty = dataEntityType.findProperty(linkEntityKey);

		if (dataEntityProperty == null) {
			return false;
		}

		// 3.校验关联子实体是否存在上游数据
		for (DynamicObject entry : entrys) {
			DynamicObjectCollection linkColl = entry.getDynamicObjectCollection(linkEntityKey);

			if (linkColl != null && linkColl.size() > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 获取关联表单标识
	 *
	 * @param entryKey 分录标识
	 * @param pcEntityKey 实体标识
	 * @return LinkEntityKey.
	 */
	private static String getEntryLinkEntityKey(String entryKey, String pcEntityKey) {
		// Returns the name of the LinkEntryType whose parent has the entry's name, or an empty
		// string when there is none.
		MainEntityType mainType = EntityMetadataCache.getDataEntityType(pcEntityKey);
		Map<String, EntityType> allEntities = mainType.getAllEntities();

		for (EntityType entity : allEntities.values()) {
			if (entity instanceof LinkEntryType && entryKey.equals(entity.getParent().getName())) {
				return entity.getName();
			}
		}
		return "";
	}

	/**
	 * 判断单据是否为期初单据或库位调整单。
	 * 
	 * @param formId 单据标识.
	 * @return true-期初单据或库位调整单;false-其他情况.
	 */
	private static boolean noInvScheme(String formId) {
		return "im_initbill".equalsIgnoreCase(formId) || "im_locationtransfer".equalsIgnoreCase(formId);
	}

	/**
	 * 字段标识为空或在可回写集合内时，设置单据字段值
	 *
	 * @param currPcEntryRow
	 *            服务单据类型的分录实体
	 * @param pcFieldKey
	 *            服务单据类型的字段标识
	 * @param pcFieldValue
	 *            即时库存余额表给出的源单据字段值
	 * @param invRealBalFieldKey
	 *            即时库存余额表的源单据字段标识。
	 */
	private static void setFieldValueOfPc(DynamicObject currPcEntryRow, String pcFieldKey, Object pcFieldValue,
			String invRealBalFieldKey) {

		// Writes only when the realbalance key is null or is in NOT_UPDATE_FIELDKEYS; a key
		// outside that set leaves the row as it is.
		if (invRealBalFieldKey == null || NOT_UPDATE_FIELDKEYS.contains(invRealBalFieldKey)) {
			currPcEntryRow.set(pcFieldKey, pcFieldValue);
		}
	}

	/**
	 * 设置单据数量和辅助数量
	 *
	 * @param currPcEntryRow
	 *            当前页面行数据
	 * @param qtyMap
	 *            存放服务单据类型数量字段与数量值的映射
	 * @param invQtyMap
	 *            即时库存余额表设置为当前页面单据数量的映射（即时库存表数量字段，服务单据类型数量字段）
	 * @param updateZeroToQty2nd
	 *            是否将辅助数量更新为0
	 * @param invRealBalQtyKey
	 *            即时库存余额表数量字段标识
	 * @param invRealBalQty2ndKey
	 *            即时库存余额表辅助数量字段标识
	 */
	private static void setBillQtyByDirFromQty(DynamicObject currPcEntryRow,
	                                           Map<String, BigDecimal> qtyMap,
	                                           Map<String, String> invQtyMap,
	                                           boolean updateZeroToQty2nd,
	                                           String invRealBalQtyKey,
	                                           String invRealBalQty2ndKey) {

		// The main quantity is rewritten first. The second-unit field is handled only when one was
		// mapped to invRealBalQty2ndKey.
		setBillQty(currPcEntryRow, qtyMap, invQtyMap, invRealBalQtyKey);

		String qty2ndKeyOfPc = invQtyMap.get(invRealBalQty2ndKey);
		if (qty2ndKeyOfPc == null) {
			return;
		}

		// When the row has a main quantity but no second quantity, zero is written. Otherwise the
		// collected value is written with negatives raised to zero, e.g. -2 becomes 0.
		if (updateZeroToQty2nd) {
			setFieldValueOfPc(currPcEntryRow, qty2ndKeyOfPc, BigDecimal.ZERO, invRealBalQty2ndKey);
		} else if (qty2ndKeyOfPc != null) {
			// 辅助数量为负数时取0
			BigDecimal avbqty2ndValue = qtyMap.get(qty2ndKeyOfPc).compareTo(BigDecimal.ZERO) < 0
					? BigDecimal.ZERO : qtyMap.get(qty2ndKeyOfPc);
			setFieldValueOfPc(currPcEntryRow, qty2ndKeyOfPc, avbqty2ndValue, invRealBalQty2ndKey);
		}
	}

	/**
	 * 获取当前分录行，如果获取不到，则返回空。
	 *
	 * @param plugin
	 *            单据插件
	 * @param pcEntityFromCache
	 *            业务实体对象，在页面缓存中获取
	 * @param mobEntryKey
	 *            移动端分录标识。
	 */
	protected static final DynamicObject getCurrEntryRow(MobBizBillInfoTplPlugin plugin,
			DynamicObject pcEntityFromCache, String mobEntryKey) {
		// 获取当前用户标识的行
		int currEntryRowIndex = Integer.parseInt(plugin.getPageCache().get("currEntryRowIndexOfInvQuery"));
		// Uses the entry key and row index cached when the query opened; the row index counts
		// within the visiting context's rows.
		String pcEntryKey = plugin.getPageCache().get(mobEntryKey);
		DynamicObjectCollection entryRowColl = plugin.getVisitingContext().getEntryRows(pcEntityFromCache, pcEntryKey);
		// 分录集合可能为空，此时返回空
		if (entryRowColl == null || entryRowColl.isEmpty()) {
			return null;
		}
		// An index beyond the collection throws from get; empty or null collections return null
		// earlier.
		return entryRowColl.get(currEntryRowIndex);
	}

	/**
	 * 获取即时库存余额表返回的信息并存放进对象中
	 * 
	 * @param invRealBalance 即时库存余额信息对象.
	 */
	protected static final void updateQtyInfoOfInvRealBalance(DynamicObject invRealBalance) {
		// 根据即时库存余额数据，获取可用量信息
		QFilter qFilter = new QFilter("id", "=", invRealBalance.getPkValue());
		// ReserveHelper returns available and reserved quantities for the filtered record. The
		// first row whose id equals this record's primary key fills the six fields and ends the
		// scan.
		DataSet invaccAvbBaseqty = ReserveHelper.getInvaccAvbbaseqty(qFilter.toArray());
		while (invaccAvbBaseqty.hasNext()) {
			Row row = invaccAvbBaseqty.next();
			Object invRealBalanceIdFromReserve = row.get("id");
			Object invRealBalanceId = invRealBalance.getPkValue();
			if (!invRealBalanceId.equals(invRealBalanceIdFromReserve)) {
				continue;
			}

			// 可用量赋值
			invRealBalance.set("avbqty", row.get("avbbqty"));
			// 可用基本数量赋值
			invRealBalance.set("avbbaseqty", row.get("avbbaseqty"));
			// 可用辅助数量赋值
			invRealBalance.set("avbqty2nd", row.get("avbbtndqty"));
			// 锁定量赋值
			invRealBalance.set("lockqty", row.get("reserveqty"));
			// 锁定基本数量赋值
			invRealBalance.set("lockbaseqty", row.get("reservebaseqty"));
			// 锁定辅助数量赋值
			invRealBalance.set("lockqty2nd", row.get("reserveunit2ndqty"));
			break;
		}
		// The data set is closed once the scan ends.
		invaccAvbBaseqty.close();
	}

	// 判断是否需要将辅助数量更新为0
	private static boolean isUpdateZeroToQty2nd(DynamicObject currPcEntryRow,
	                                            List<InvQueryFieldMappingRelation> invQueryFieldMappingRelations) {
		// Update mappings are listed first and match mappings after them, so when both map qty,
		// the match mapping's field is put last and wins in getBillQtyAndQty2ndKey.
		List<InvQueryFieldMappingRelation> matchFieldMappings = new ArrayList<>(10);
		List<InvQueryFieldMappingRelation> updateFieldMappings = new ArrayList<>(10);
		List<InvQueryFieldMappingRelation> updateOrMatchFieldMappings = new ArrayList<>(10);
		// 根据是否更新、是否匹配进行拆分。
		for (InvQueryFieldMappingRelation fieldMappingRelation : invQueryFieldMappingRelations) {
			Boolean isUpdate = fieldMappingRelation.getUpdate();
			Boolean isMatch = fieldMappingRelation.getMatch();

			if (isUpdate) {
				updateFieldMappings.add(fieldMappingRelation);
			}
			if (isMatch) {
				matchFieldMappings.add(fieldMappingRelation);
			}
		}
		updateOrMatchFieldMappings.addAll(updateFieldMappings);
		updateOrMatchFieldMappings.addAll(matchFieldMappings);

		// 单据数量不为0而辅助数量为空或为0时，辅助数量需更新为0.
		Map<String, String> qtyKeyMap = getBillQtyAndQty2ndKey(updateOrMatchFieldMappings);
		boolean updateQty2nd = false;
		String qtyUnit2ndKey = qtyKeyMap.get("qtyunit2nd");
		String qtyKey = qtyKeyMap.get("qty");

		// Needs both a main and a second quantity mapping; without either, the result is false.
		if (StringUtils.isNotBlank(qtyUnit2ndKey) && StringUtils.isNotBlank(qtyKey)) {
			BigDecimal pageQty2nd = currPcEntryRow.getBigDecimal(qtyUnit2ndKey);
			BigDecimal pageQty = currPcEntryRow.getBigDecimal(qtyKey);
			// True only when the row quantity is non-zero and the second quantity is null or zero,
			// e.g. qty 5 and qty2nd 0 give true.
			updateQty2nd = pageQty != null && pageQty.compareTo(BigDecimal.ZERO) != 0
					&& (pageQty2nd == null || pageQty2nd.compareTo(BigDecimal.ZERO) == 0);
		}
		return updateQty2nd;
	}

	private static Map<String, String> getBillQtyAndQty2ndKey(
			List<InvQueryFieldMappingRelation> updateOrMatchFieldMappings) {
		// Both qty and avbqty map to "qty", and both qty2nd and avbqty2nd map to "qtyunit2nd".
		// Values are the last segment of the PC field key, and later mappings overwrite earlier
		// ones.
		Map<String, String> keyMap = new HashMap<>(16);

		for (InvQueryFieldMappingRelation fieldMappingRelation : updateOrMatchFieldMappings) {
			// pc 单据字段
			String pcFieldKey = fieldMappingRelation.getPcFieldKey();
			String realBalFieldKey = fieldMappingRelation.getRealBalFieldKey();
			pcFieldKey = getPcFieldKeyOfSettingValue(pcFieldKey);

			// 如果是avbqty/qty，就放进去。
			if ("avbqty".equals(realBalFieldKey) || "qty".equals(realBalFieldKey)) {
				keyMap.put("qty", pcFieldKey);
			}
			if ("avbqty2nd".equals(realBalFieldKey) || "qty2nd".equals(realBalFieldKey)) {
				keyMap.put("qtyunit2nd", pcFieldKey);
			}
		}
		return keyMap;
	}

	protected static final String getPcFieldKeyOfSettingValue(String pcFieldKey) {
		// 取最后一个"."之后的字段标识
		int index = StringUtils.isEmpty(pcFieldKey) ? -1 : pcFieldKey.lastIndexOf('.');
		if (index != -1) {
			pcFieldKey = pcFieldKey.substring(index + 1);
		}
		return pcFieldKey;
	}

	private static void setBillQty(DynamicObject currPcEntryRow, Map<String, BigDecimal> qtyMap,
			Map<String, String> invQtyMap, String invRealBalQtyKey) {
		// 获取服务单据类型实际的数量字段。
		String pcFieldKey = invQtyMap.get(invRealBalQtyKey);

		// Nothing is set when no PC field was mapped to this realbalance key.
		if (pcFieldKey != null) {
			// 通过服务单据类型的数量字段，获取当前行数量的值。
			BigDecimal qtyValue = qtyMap.get(invQtyMap.get(invRealBalQtyKey));
			// 根据服务单据类型字段标识，设置单据数量的值。
			currPcEntryRow.set(pcFieldKey, qtyValue);
		}
	}

	/**
	 * setLotValue 设置批号
	 *
	 * @param plugin             视图插件.
	 * @param pcEntityFromCache  业务数据.
	 * @param invRealBalance     即时库存余额表.
	 * @param currPcEntryRow     分录行实体.
	 * @param pcEntryKey         分录标识.
	 * @param pcEntryFieldKey    批号字段标识.
	 */
	protected static void setLotValue(MobBizBillInfoTplPlugin plugin,
			DynamicObject pcEntityFromCache, DynamicObject invRealBalance,
			DynamicObject currPcEntryRow, String pcEntryKey, String pcEntryFieldKey) {
		// The lot master file service is asked on each call. The lot id is set only when the
		// service reports it in use and a bd_lot record is found.
		Boolean isUseLotMf = (Boolean) DispatchServiceHelper.invokeBizService(
				"mpscmm",
				"mscommon",
				"LotMainFileService",
				"isUseLotMainFile",
				new Object[0]);
		// 判断是否启用批号主档.
		if (isUseLotMf) {
			Long lotMainFileId = getLotMainFileId(plugin, invRealBalance);
			if (lotMainFileId != null) {
				setLotValue(plugin, currPcEntryRow, pcEntityFromCache, pcEntryKey, pcEntryFieldKey, lotMainFileId);
			}
		}
	}

	private static Long getLotMainFileId(MobBizBillInfoTplPlugin plugin, DynamicObject invRealBalance) {

		// Builds a one-row data set from the realbalance record and left-joins it to bd_lot rows
		// with the same number. The map keeps the lot id joined to that record.
		Map<Long, Long> realBalanceTolot = new HashMap<>(16);

		// 即时库存余额数据集结构
		RowMeta billentryRowMeta = new RowMeta(new Field[] {
				new Field("id", DataType.LongType),
				new Field("matPK", DataType.LongType),
				new Field("orgId", DataType.LongType),
				new Field("lotnum", DataType.StringType)});

		// The Algo context is named after the plugin's class.
		DataSetBuilder billentryDsBuilder = Algo
				.create(plugin.getClass().getName())
				.createDataSetBuilder(billentryRowMeta);

		Object orgId = invRealBalance.getDynamicObject("org").getPkValue();
		Object matPK = invRealBalance.getDynamicObject("material").getPkValue();
		Object invRealBalanceId = invRealBalance.getPkValue();
		String lotnum = invRealBalance.getString("lotnum");
		billentryDsBuilder.append(new Object[] {invRealBalanceId, matPK, orgId, lotnum});
		DataSet billentryDataSet = billentryDsBuilder.build();

		// 按批号查询批号主档
		DataSet lotMainFileDataSet = QueryServiceHelper.queryDataSet(
				plugin.getClass().getName(),
				"bd_lot",
				"id as mainfileid,number as mflotnumber, material as mfmaterialid,createorg as mfinvorg",
				new QFilter("number", "=", lotnum).toArray(),
				"");
		// Joined on lot number first; further join keys are added below according to the
		// uniqueness control.
		JoinDataSet tempDataSet = billentryDataSet.leftJoin(lotMainFileDataSet).on("lotnum", "mflotnumber");

		// 批号唯一性控制
		Integer unqCtrl = (Integer) DispatchServiceHelper.invokeBizService(
				"mpscmm",
				"mscommon",
				"LotMainFileService",
				"getUnqctrl",
				new Object[0]);

		// 物料相同，2：物料，4：物料+库存组织
		if (unqCtrl == 2 || unqCtrl == 4) {
			// Adds the material key, so a lot number shared by several materials resolves to this
			// material's lot.
			tempDataSet.on("matPK", "mfmaterialid");
		}
		// 库存组织相同，3：库存组织，4：物料+库存组织
		if (unqCtrl == 3 || unqCtrl == 4) {
			// Adds the org key, so only lots whose createorg equals the realbalance org join.
			tempDataSet.on("orgId", "mfinvorg");
		}
		// Keeps the fields of both sides; an unmatched left row has a null mainfileid.
		DataSet billLotRelWithMatDataSet = tempDataSet.select(billentryDataSet.getRowMeta().getFieldNames(),
				lotMainFileDataSet.getRowMeta().getFieldNames())
				.finish();
		while (billLotRelWithMatDataSet.hasNext()) {
			Row row = billLotRelWithMatDataSet.next();
			Long realBalanceId = row.getLong("id");
			Long lotId = row.getLong("mainfileid");
			// Later joined rows overwrite earlier ones for the same id, so with several lots the
			// last one read wins.
			realBalanceTolot.put(realBalanceId, lotId);
		}
		// All three data sets are closed before the lookup.
		billLotRelWithMatDataSet.close();
		lotMainFileDataSet.close();
		billentryDataSet.close();
		long realBalanceId = invRealBalance.getLong("id");
		// Returns null when no lot joined or when the joined mainfileid is null.
		return realBalanceTolot.get(realBalanceId);
	}

	private static void setLotValue(MobBizBillInfoTplPlugin plugin,
			DynamicObject currPcEntryRow,
			DynamicObject pcEntityCache,
			String pcEntryKey,
			String pcEntryFieldKey,
			Long lotMainFileId) {

		// Asks the service for the bill's lot field configs for this entry and field. Only one
		// element of the returned set is used.
		String pcEntityKey = plugin.getPcEntityKey();

		// 获取单据批号字段配置
		Set<DynamicObject> cfgDynamicObject = (Set<DynamicObject>) DispatchServiceHelper.invokeBizService(
				"mpscmm",
				"mscommon",
				"LotMainFileService",
				"getLotMainFileBillConfigByBillAndLotNum",
				new Object[] {pcEntityKey, pcEntryKey, pcEntityCache, pcEntryFieldKey});

		if (cfgDynamicObject == null || cfgDynamicObject.size() == 0) {
			return;
		}

		List<DynamicObject> listCfgDynamicObject = new ArrayList<>(cfgDynamicObject);
		// The configured lot field may be dotted. Its last segment plus "_id" names the row's id
		// property, e.g. "billentry.lot" gives "lot_id".
		String entryLotKey = listCfgDynamicObject.get(0).getString("lotidfield");
		if (entryLotKey.indexOf('.') != -1) {
			String[] keys = entryLotKey.split("\\.");
			entryLotKey = keys[keys.length - 1];
		}
		currPcEntryRow.set(entryLotKey + "_id", lotMainFileId);
	}

	/**
	 * 设置行类型。
	 * 
	 * @param currPcEntryRow 当前PC端分录行数据对象。
	 */
	protected static final void setLineType(DynamicObject currPcEntryRow) {
		// 获取行类型的字段属性。
		DynamicProperty lineTypeProp = currPcEntryRow.getDynamicObjectType().getProperty("linetype");
		// Rows whose type has no linetype property are left as they are.
		if (lineTypeProp == null) {
			return;
		}
		// The bd_linetype record numbered "010" is loaded from cache and replaces any line type
		// already on the row.
		QFilter filter = new QFilter("number", "=", "010");
		DynamicObject lineType = BusinessDataServiceHelper.loadSingleFromCache("bd_linetype", filter.toArray());
		currPcEntryRow.set("linetype", lineType);
	}

	
	/**
	 * 判断PC端分录数据是否和即时库存表的数据全部匹配上了
	 *
	 * @param currPcEntryRow                PC端的分录数据对象.
	 * @param invRealBalance                即时库存余额表的数据对象.
	 * @param invQueryFieldMappingRelations 查询条件的相关配置的数据.
	 *
	 * @return true/false，true为匹配上了，false为没匹配上.
	 */
	protected static boolean isMatchAll(DynamicObject currPcEntryRow, DynamicObject invRealBalance,
			List<InvQueryFieldMappingRelation> invQueryFieldMappingRelations) {
		// When the row's material match field is null, every realbalance record counts as a match.
		boolean isEmpty = isEmpty(currPcEntryRow, invQueryFieldMappingRelations);
		if (isEmpty) {
			return true;
		}
		// Each match mapping whose field exists on the row type must agree; mappings whose field
		// is missing are skipped.
		for (InvQueryFieldMappingRelation fieldMappingRelation : invQueryFieldMappingRelations) {
			// 只扫描参与匹配的字段。
			Boolean isMatch = fieldMappingRelation.getMatch();
		
			if (!isMatch) {
				continue;
			}
			// pc 单据字段
			String pcFieldKey = fieldMappingRelation.getPcFieldKey();
			// 即时库存余额字段
			String realBalFieldKey = fieldMappingRelation.getRealBalFieldKey();
			String setValueFieldKey = getPcFieldKeyOfSettingValue(pcFieldKey);

			DynamicProperty property = currPcEntryRow.getDynamicObjectType().getProperty(setValueFieldKey);
			if (property == null) {
				continue;
			}
			// entryFieldValue 的类型要根据当前界面分录的字段标识获取值得到的类型而定
			Object entryFieldValue = currPcEntryRow.get(setValueFieldKey);
			Object realBalFieldValue = invRealBalance.get(realBalFieldKey);
		
			// 单据值为空视作匹配；单据值非空时，即时库存值为空或不相等则不匹配。
			boolean isEmptyBillFieldValue = entryFieldValue == null || "".equals(entryFieldValue);
			boolean isEmptyRealBalFieldValue = realBalFieldValue == null || "".equals(realBalFieldValue);
			boolean match;
			if (isEmptyBillFieldValue) {
				match = true;
			} else {
				if (isEmptyRealBalFieldValue) {
					return false;
				}
				match = isMatchNotNull(entryFieldValue, realBalFieldValue);
			}
			if (!match) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 判断PC端分录中参与匹配的物料字段是否为空
	 *
	 * @param currPcEntryRow                PC端的分录数据对象.
	 * @param invQueryFieldMappingRelations 查询条件的相关配置的数据.
	 *
	 * @return true/false，true为空，false为有数据
	 */
	private static boolean isEmpty(DynamicObject currPcEntryRow,
									List<InvQueryFieldMappingRelation> invQueryFieldMappingRelations) {
		// Scans match mappings in order and stops at the first material mapping whose field is on
		// the row. It returns true when that value is null; other mappings before it have no
		// effect.
		for (InvQueryFieldMappingRelation fieldMappingRelation : invQueryFieldMappingRelations) {
			// 只扫描参与匹配的字段。
			Boolean isMatch = fieldMappingRelation.getMatch();

			if (!isMatch) {
				continue;
			}
			// pc 单据字段
			String pcFieldKey = fieldMappingRelation.getPcFieldKey();
			// 即时库存余额字段
			String realBalFieldKey = fieldMappingRelation.getRealBalFieldKey();
			String setValueFieldKey = getPcFieldKeyOfSettingValue(pcFieldKey);

			DynamicProperty property = currPcEntryRow.getDynamicObjectType().getProperty(setValueFieldKey);
			if (property == null) {
				continue;
			}
			// entryFieldValue 的类型要根据当前界面分录的字段标识获取值得到的类型而定
			Object entryFieldValue = currPcEntryRow.get(setValueFieldKey);

			// 存在物料字段匹配且为空
			if(pcFieldKey != null && "material".equals(realBalFieldKey) && entryFieldValue == null)
			{
				return true;
			}
			if ("material".equals(realBalFieldKey)) {
				break;
			}
		}
		return false;
	}

	/**
	 * 两个字段值匹配，都不为空的情况下
	 * 
	 * @param entryFieldValue     分录字段值
	 * @param realBalFieldValue   即时库存对应字段值。
	 */
	private static boolean isMatchNotNull(Object entryFieldValue, Object realBalFieldValue) {
		// For base data, a row object with a masterid base-data property is swapped for its
		// master. The primary keys are then compared, e.g. a row material whose master has primary
		// key 100 matches a realbalance material with primary key 100.
		if (entryFieldValue instanceof DynamicObject) {
			IDataEntityProperty masterIdProp = ((RefEntityType) ((DynamicObject) entryFieldValue).getDynamicObjectType())
					.findProperty("masterid");

			if (masterIdProp instanceof BasedataProp) {
				entryFieldValue = ((DynamicObject) entryFieldValue).get("masterid");
			}

			if (((DynamicObject) entryFieldValue).getPkValue().equals(((DynamicObject) realBalFieldValue).getPkValue())) {
				return true;
			} else {
				return false;
			}
		} else if (entryFieldValue instanceof Object[]) {
			// Arrays are compared element by element with Arrays.deepEquals.
			Object[] entryFieldValueArr = (Object[]) entryFieldValue;
			Object[] realBalFieldValueArr = (Object[]) realBalFieldValue;

			if (Arrays.deepEquals(entryFieldValueArr, realBalFieldValueArr)) {
				return true;
			} else {
				return false;
			}
		}

		// Any other value uses equals on the row value, so types must agree, e.g. Long 5 does not
		// equal Integer 5.
		return entryFieldValue.equals(realBalFieldValue);
	}

	/**
	 * 只通过物料的值，获取物料的库存信息数据的对象
	 *
	 * @param material
	 *            物料数据对象
	 * @param orgId
	 *            组织id
	 * @param orgNumber
	 *            组织编码
	 * @param pcFieldKey
	 *            服务单据类型的字段标识
	 * @param pcEntity
	 *            服务单据实体
	 *
	 * @return 物料对应的库存信息数据的对象
	 */
	protected static final DynamicObject getMaterialInvInfo(DynamicObject material, Long orgId, String orgNumber,
			String pcFieldKey, DynamicObject pcEntity) {
		// The material's own id is matched against masterid in the org's base data filter for
		// bd_materialinventoryinfo.
		Long materialId = material.getLong("id");
		String materialNumber = material.getString("number");

		QFilter baseDataFilter = BaseDataServiceHelper.getBaseDataFilter("bd_materialinventoryinfo", orgId);
		QFilter masterFilter = new QFilter("masterid", "=", materialId);
		baseDataFilter.and(masterFilter);

		// 通过现在单据查询，单据上对应的具体基础资料字段，去获取具体的基础资料的信息。
		MainEntityType pcMainEntityType = (MainEntityType) pcEntity.getDynamicObjectType();

		// The loaded records use the base data type of the PC field, so the result fits that field
		// when it is set on the row.
		BasedataProp basedataProp = (BasedataProp) pcMainEntityType.findProperty(pcFieldKey);
		// 取对应单据字段上的基础资料实体类型加载数据。
		Map<Object, DynamicObject> invMaterial = BusinessDataServiceHelper
				.loadFromCache(
						(DynamicObjectType) basedataProp.getComplexType(pcEntity),
						baseDataFilter.toArray());
		// No record for this material and org throws a business exception with a localized message
		// built from the material and org numbers.
		if (invMaterial == null || invMaterial.size() == 0) {
			String errMsg = String.format(ResManager.loadKDString("\u901a\u8fc7\u7f16\u7801\u4e3a\u3010%1$s\u3011\u7684\u7269\u6599\u548c\u7f16\u7801\u4e3a\u3010%2$s\u3011\u7684\u5e93\u5b58\u7ec4\u7ec7\u5339\u914d\u5230\u7684\u5e93\u5b58\u4fe1\u606f\u4e3a\u7a7a\uff0c\u8bf7\u68c0\u67e5\u3002",
					"MobInvQueryHelper_getMaterialInvInfo_0", "scmc-mobim-form", new Object[0]), materialNumber,
					orgNumber);
			throw new KDBizException(errMsg);
		}
		List<DynamicObject> invMaterials = new ArrayList<>(invMaterial.values());
		// When several records load, the first value in the map's iteration order is returned.
		return invMaterials.get(0);
	}

	/**
	 * Orders by returnorder from high to low, then by row from low to high. For example, (order 2,
	 * row 5) comes before (order 1, row 0), which comes before (order 1, row 3). Both values are
	 * unboxed to int, so every map must hold them.
	 */
	private static class MapFieldComparator implements Comparator<Map<String, Object>> {
		@Override
		public int compare(Map<String, Object> field1, Map<String, Object> field2) {
			int order1 = (int) field1.get("returnorder");
			int order2 = (int) field2.get("returnorder");

			if (order1 != order2) {
				return order2 - order1;
			} else {
				return ((int) field1.get("row")) - ((int) field2.get("row"));
			}
		}
	}
}
