/*
 * Drives the mobile edit page of an inventory count bill: it fills in a default checker, limits
 * the checker picker to operator groups, sorts and renumbers bill entries, fills the unit text of
 * each row, and handles adding, deleting and scanning rows. The constructor registers handlers for
 * field changes and new rows. Clicks are routed in click(); a scan works in two steps: the button
 * key is stored in the page cache, and the scan result later arrives in customEvent. When the
 * add-entry or scan form closes, closedCallBack sorts the cached PC entity, saves it back and
 * reloads it into the mobile page.
 */
package kd.scmc.mobim.plugin.form.countbill;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bd.sbd.enums.OperatorGrpTypeEnum;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.OrgProp;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.scmc.im.business.helper.AppParameterHelper;
import kd.scmc.im.enums.InvalidEnum;
import kd.scmc.mobim.business.helper.CountBillHelper;
import kd.scmc.mobim.plugin.form.handler.countbill.CountBillChangeHandler;
import kd.scmc.mobim.plugin.form.handler.countbill.CountBillNewEntryHandler;
import kd.scmc.msmob.business.helper.BarcodeParseHelper;
import kd.scmc.msmob.business.helper.EntityCacheHelper;
import kd.scmc.msmob.business.helper.change.DataChangedHandlerHelper;
import kd.scmc.msmob.business.helper.change.DataSourceHelper;
import kd.scmc.msmob.common.utils.FormUtils;
import kd.scmc.msmob.common.utils.PageUtils;
import kd.scmc.msmob.plugin.tpl.basetpl.IMobBillEditable;
import kd.scmc.msmob.plugin.tpl.basetpl.MobPushTargetBillInfoPlugin;
import kd.scmc.msmob.pojo.QrCodeResult;

/**
 * 盘点单编辑页插件
 *
 */
public class CountBillEditPlugin extends MobPushTargetBillInfoPlugin implements ICountBillPagePlugin, IMobBillEditable,
		BeforeF7SelectListener {
	/** 需要监听F7的字段标识 */
	private static final String[] F7_FIELD_KEYS = { "checker" };
	/**
	 * Field name used in every operator filter to keep only records not marked invalid.
	 */
	private static final String INVALID = "invalid";
	/**
	 * Action id of the add-entry form's close callback; closedCallBack matches it to re-sort and
	 * reload entries.
	 */
	private static final String CALL_BACK = "callback";
	/**
	 * Page-cache key that holds the key of the scan button last clicked; customEvent reads it back
	 * to decide whether to handle a scan result.
	 */
	private static final String SCAN = "scan";

	/**
	 * 构造方法
	 */
	public CountBillEditPlugin() {
		super();
		// Handlers are registered in the constructor so they are in place before any model event
		// reaches the plugin.
		registerPropertyChangedHandler(new CountBillChangeHandler());
		registerEntryRowAddedHandler(new CountBillNewEntryHandler());
	}

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// 给盈亏明细添加点击监听事件
		this.addClickListeners("profitlossdetails");
		// 给[添加明细按钮]添加点击监听事件
		this.addClickListeners("newentryop");
		// 给删除行按钮添加点击监听事件
		this.addClickListeners("deletebtn");
		// 点击添加F7
		FormUtils.addF7Listener(this, F7_FIELD_KEYS);
	}

	/**
	 * 视图更新前加载缓存数据
	 *
	 * @param mobilePageObject 移动页面对象
	 */
	public void loadCacheDataBeforeUpdateView(DynamicObject mobilePageObject) {
		// 给单位赋值
		this.setUnit();
	}

	/**
	 * 初始化创建一条新的数据包时触发
	 * 
	 * @param e 通用事件对象
	 */
	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		// The base template holds the bill data in curData; its first element is treated as the
		// bill throughout this class.
		final DynamicObject bill = this.curData[0];
		// 获取单据类型
		final DynamicObject billType = bill.getDynamicObject("billtype");
		if (billType != null) {
			final IPageCache pageCache = this.getPageCache();
			final Object pkValue = billType.getPkValue();
			// 将单据类型放入页面缓存
			pageCache.put("billtype", String.valueOf(pkValue));
		}

		//设置盘点人
		this.setChecker();

		//分录排序
		DynamicObject sort = this.entrySort(bill);
		// 加载来源单据信息,补录pcEntity缓存
		DataSourceHelper.loadPcEntityToMobilePage(this, sort, true);
		// Runs after the rows are loaded so each row's qtyaccunit text matches the unit just
		// loaded.
		this.setUnit();
	}

	/**
	 * 监听按钮点击事件
	 *
	 * @param e 通用事件对象
	 */
	@Override
	public void click(EventObject e) {
		super.click(e);
		final Control control = (Control) e.getSource();
		final String key = control.getKey();

		// Only "scanbtn" stores state and returns; the scan itself completes later in customEvent.
		switch (key) {
		case "profitlossdetails":
			profitLossDetailsClick();
			break;
		case "newentryop":
			addEntry();
			break;
		case "deletebtn":
			confirmDelEntryRow("deletebtn");
			break;
		case "scanbtn":
			scanBtnClick(key);
			break;
		default:
		}
	}

	/**
	 * 扫码按钮
	 * 
	 * @param key 标识
	 */
	protected void scanBtnClick(String key) {
		// The key is kept so customEvent can tell that the app's scan result belongs to this
		// button.
		this.getPageCache().put(SCAN, key);
	}

	/**
	 * 监听F7点击
	 *
	 * @param e F7选择前事件
	 */
	public void beforeF7Select(BeforeF7SelectEvent e) {
		final String key = e.getProperty().getName();
		final ListShowParameter showParameter = (ListShowParameter) e.getFormShowParameter();
		// Only the checker field gets a dynamic filter; other F7 fields keep their default lists.
		switch (key) {
		case "checker":
			handleCheckerF7SelectEvent(showParameter);
			break;
		default:
		}
	}

	/**
	 * 监听自定义事件
	 *
	 * @param e 自定义事件参数
	 */
	@Override
	public void customEvent(CustomEventArgs e) {
		final String eventName = e.getEventName();
		final String value = e.getEventArgs();
		final String key = e.getKey();
		// Reacts only to the app's scanQRCode callback; other custom events are ignored.
		if ("callAppMethod".equals(key) && "scanQRCode".equals(eventName)) {
			// The event argument is JSON; its "qrcode_str" entry holds the scanned text.
			Map<String, Object> result = (Map<String, Object>) SerializationUtils.fromJsonString(value, Map.class);
			Object codeStr = result.get("qrcode_str");
			String scanKey = this.getPageCache().get(SCAN);
			// 盘点单
			if ("scanbtn".equals(scanKey)) {
				handleQrCode(codeStr);
			}
		}
	}

	/**
	 * 处理扫描结果
	 * 
	 * @param code 扫描结果
	 */
	@Override
	public void handleQrCode(Object code) {
		// String.valueOf turns a null code into the text "null" before it is parsed.
		QrCodeResult qrCodeResult = BarcodeParseHelper.qrCodeParse(String.valueOf(code));
		if (CountBillHelper.verifyParsingBarCode(this.getView(), qrCodeResult)) {
			Map<String, Object> customParams = new HashMap<>(3);
			customParams.put("barcodeParseResult", SerializationUtils.toJsonString(qrCodeResult));
			final MobileFormShowParameter formShowParameter = new MobileFormShowParameter();
			formShowParameter.setFormId("mobim_scancontent");
			formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
			formShowParameter.setCustomParams(customParams);
			// The close callback id "scanbtn" makes closedCallBack re-sort and reload the entries
			// after the scan form closes.
			formShowParameter.setCloseCallBack(new CloseCallBack(this, "scanbtn"));
			this.getView().showForm(formShowParameter);
		} else {
			this.getView().showTipNotification(ResManager.loadKDString("扫描无结果，请重试。", "MobBillListTplPlugin_scan",
					"scmc-mobim-form", new Object[0]));
		}
	}

	/**
	 * 设置盘点人
	 * 
	 */
	private void setChecker() {
		// Fills the checker only when it is empty, so a value already on the bill is kept.
		Object checker = this.getModel().getValue("checker");
		// 盘点人为空时：查询当前登录人对应的操作员
		if (checker == null) {
			long userId = UserServiceHelper.getCurrentUserId();
			final DynamicObject org = (DynamicObject) this.getModel().getValue("org");
			Object operatorGroupIsolate = AppParameterHelper.getAppParameterByFormId("im_invcountbill",
					(Long) org.getPkValue(), "foperatorgroupisolate");
			List<QFilter> filterList = new ArrayList<>(3);
			filterList.add(new QFilter("operatorid", QCP.equals, userId));
			filterList.add(new QFilter("invalid", QCP.equals, InvalidEnum.NO.getValue()));
			// 参数「操作员和操作员组隔离」选择过滤
			if (operatorGroupIsolate instanceof Boolean && Boolean.TRUE.equals(operatorGroupIsolate)) {
				filterList.add(new QFilter("operatorgrpid", QCP.in, this.getOperatorGroupByUser(userId, org)));
				filterList.add(new QFilter("opergrptype", QCP.equals, this.getOperatorGroupType()));
			} else {
				filterList.add(new QFilter("operatorgrpid", QCP.in, this.getOperatorGroupByOrg((Long) org.getPkValue())));
				filterList.add(new QFilter("opergrptype", QCP.equals, this.getOperatorGroupType()));
			}
			// The operator found is written straight onto the bill object, not through the model's
			// setValue.
			DynamicObject user = BusinessDataServiceHelper.loadSingle("bd_operator", "id",
					filterList.toArray(new QFilter[0]));
			final DynamicObject bill = this.curData[0];
			bill.set("checker", user);

		}

	}

	/**
	 * 盘点人F7动态过滤
	 * 
	 * @param showParameter 列表显示参数
	 */
	private void handleCheckerF7SelectEvent(ListShowParameter showParameter) {
		// 用户所在库存组织关联的操作员组入参构建，二开可根据需求对操作员组过滤
		final DynamicObject org = (DynamicObject) this.getModel().getValue("org");
		if (org == null) {
			// The condition "1" = 2 matches no row, so the picker is empty until an inventory org
			// is chosen.
			showParameter.getListFilterParameter().setFilter(new QFilter("1", QCP.equals, 2));
			return;
		}

		long userId = UserServiceHelper.getCurrentUserId();
		Object operatorGroupIsolate = AppParameterHelper.getAppParameterByFormId("im_invcountbill",
				(Long) org.getPkValue(), "foperatorgroupisolate");
		// 参数「操作员和操作员组隔离」选择过滤
		if (operatorGroupIsolate instanceof Boolean && Boolean.TRUE.equals(operatorGroupIsolate)) {
			QFilter qFilter1 = new QFilter("operatorgrpid", QCP.in, this.getOperatorGroupByUser(userId, org));
			QFilter qFilter2 = new QFilter("opergrptype", QCP.equals, this.getOperatorGroupType());
			QFilter qFilter3 = new QFilter(INVALID, QCP.equals, InvalidEnum.NO.getValue());
			showParameter.getListFilterParameter().setQFilters(Arrays.asList(qFilter1, qFilter2, qFilter3));
		}else {
			QFilter qFilter1 = new QFilter("operatorgrpid", QCP.in, this.getOperatorGroupByOrg((Long) org.getPkValue()));
			QFilter qFilter2 = new QFilter("opergrptype", QCP.equals, this.getOperatorGroupType());
			QFilter qFilter3 = new QFilter(INVALID, QCP.equals, InvalidEnum.NO.getValue());
			showParameter.getListFilterParameter().setQFilters(Arrays.asList(qFilter1, qFilter2, qFilter3));
		}
	}

	/**
	 * 获取当前用户所在的操作员组id
	 *
	 * @param userId 当前用户id
	 * @param org    盘点库存组织
	 * @return 操作员组id
	 */
	private ArrayList<Long> getOperatorGroupByUser(long userId, DynamicObject org) {
		// An operator is kept when it belongs to the current user, has the group type that matches
		// the org function, is not invalid, and sits in one of the org's usable groups. The group
		// id of each matching operator record is collected, so the list is empty when nothing
		// matches.
		String formId = "im_invcountbill";
		ArrayList<Long> operatorGroupList = new ArrayList<>(16);
		QFilter qFilter1 = new QFilter("operatorid", QCP.equals, userId);
		QFilter qFilter2 = new QFilter("opergrptype", QCP.equals, this.getOperatorGroupType(formId, this.getOrgViewType()));
		qFilter2.and(new QFilter(INVALID, QCP.equals, "0"));
		QFilter qFilter3 = new QFilter("operatorgrpid", QCP.in, this.getOperatorGroupByOrg((Long) org.getPkValue()));

		Map<Object, DynamicObject> map = BusinessDataServiceHelper.loadFromCache("bd_operator",
				new QFilter[] { qFilter1, qFilter2, qFilter3 });
		if (null != map && map.size() > 0) {
			ArrayList<DynamicObject> list = new ArrayList<>(map.values());
			for (int i = 0; i < list.size(); i++) {
				operatorGroupList.add(list.get(i).getLong("operatorgrpid"));
			}
		}
		return operatorGroupList;
	}

	/**
	 * 获取OrgFunc
	 *
	 * @return OrgFunc
	 */
	private String getOrgViewType() {
		// Reads the org function from the metadata of the "org" property on the count bill entity.
		String orgViewType = null;
		String formId = "im_invcountbill";
		MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(formId);
		OrgProp org = (OrgProp) dataEntityType.getProperty("org");
		orgViewType = org.getOrgFunc();
		return orgViewType;
	}

	/**
	 * 获取operatorgrouptype
	 *
	 * @return operatorgrouptype（库存组）
	 */
	private String getOperatorGroupType() {
		return OperatorGrpTypeEnum.INVENTORYGRP.getValue();
	}

	/**
	 * 获取operatorgrouptype
	 *
	 * @param formId  表单id
	 * @param orgFunc OrgFunc
	 * @return operatorgrouptype
	 */
	private String getOperatorGroupType(String formId, String orgFunc) {
		// If the org property has no function, the function of the form's application is used
		// instead.
		if (null == orgFunc || orgFunc.isEmpty()) {
			FormConfig formConfig = FormMetadataCache.getFormConfig(formId);
			AppInfo appInfo = AppMetadataCache.getAppInfo(formConfig.getAppId());
			orgFunc = appInfo.getOrgFunc();
		}

		String operatorGrpType = null;
		// Each function code maps to one operator group type; any other code leaves the result
		// null. For example, "05" gives the inventory group, which is the same value
		// getOperatorGroupType() returns.
		if ("02".equals(orgFunc)) {
			operatorGrpType = OperatorGrpTypeEnum.PURCHASEGRP.getValue();
		} else if ("03".equals(orgFunc)) {
			operatorGrpType = OperatorGrpTypeEnum.SALEGRP.getValue();
		} else if ("05".equals(orgFunc)) {
			operatorGrpType = OperatorGrpTypeEnum.INVENTORYGRP.getValue();
		}
		return operatorGrpType;
	}

	/**
	 * 获取库存组织同共享范围的操作员组id
	 *
	 * @param orgId 组织内码
	 * @return 操作员组id
	 */
	private ArrayList<Long> getOperatorGroupByOrg(long orgId) {
		String formId = "im_invcountbill";
		ArrayList<Long> operatorGroupList = new ArrayList<>();
		// 1. 构造基础数据过滤条件
		QFilter qFilter1 = BaseDataServiceHelper.getBaseDataFilter("bd_operatorgroup", orgId);
		// 2. 按组织职能对应的操作员组类型过滤
		QFilter qFilter2 = new QFilter("operatorgrouptype", QCP.equals, this.getOperatorGroupType(formId, this.getOrgViewType()));
		// 3. 过滤停用的操作员组
		QFilter qFilter3 = new QFilter("enable", QCP.equals, "1");
		// 4. 过滤操作员组下面没有有效的操作员
		QFilter qFilter4 = new QFilter("entryentity.operator.enable", QCP.equals, "1");
		// 5. 构造map数据
		Map<Object, DynamicObject> map = BusinessDataServiceHelper.loadFromCache("bd_operatorgroup",
				new QFilter[] { qFilter1, qFilter2, qFilter3, qFilter4 });
		if (null != map && map.size() > 0) {
			ArrayList<DynamicObject> list = new ArrayList<>(map.values());
			for (int i = 0; i < list.size(); i++) {
				// The primary key of each group record is cast to Long and collected.
				operatorGroupList.add((Long) list.get(i).getPkValue());
			}
		}
		return operatorGroupList;
	}

	/**
	 * 删除明细行确认提示
	 * 
	 */
	private void confirmDelEntryRow(String key) {
		IDataModel model = this.getModel();
		// The prompt names the material of the current row if it has one; otherwise it names the
		// row by its position.
		int index = model.getEntryCurrentRowIndex("entryentity");
		String msg;
		DynamicObject material = (DynamicObject) model.getValue("material", index);
		if (material != null) {
			String materialName = material.getString("masterid.name");
			msg = String.format(ResManager.loadKDString("确认删除【“%s”】物料明细行？", "delMaterial_0", "scmc-mobim-form", new Object[0]),
					materialName);
		} else {
			msg = String.format(ResManager.loadKDString("确认删除物料明细第【%s】行？", "delMaterial_1", "scmc-mobim-form", new Object[0]),
					index + 1);
		}
		int count = this.getModel().getEntryRowCount("entryentity");
		// With one row or none, an exception is thrown before any prompt, so the last row can
		// never be removed.
		if (count <= 1) {
			String errMsg = ResManager.loadKDString("需至少保留一条记录。", "MobBillEditTplPlugin_delFirstEntryRow", "scmc-mobim-form",
					new Object[0]);
			throw new KDBizException(errMsg);
		}
		// The button key is used as the callback id, and the row index is passed as the custom
		// value.
		this.getView().showConfirm(msg, null, MessageBoxOptions.OKCancel, ConfirmTypes.Default,
				new ConfirmCallBackListener(key), null, String.valueOf(index));
	}

	/**
	 * 监听确认弹窗确认回调事件
	 *
	 * @param e 确认弹窗关闭事件
	 */
	@Override
	public void confirmCallBack(MessageBoxClosedEvent e) {
		super.confirmCallBack(e);
		final String callBackId = e.getCallBackId();
		final MessageBoxResult result = e.getResult();
		final String customValue = e.getCustomVaule();

		switch (callBackId) {
		case "deletebtn":
			// Only the delete prompt is handled here; other callbacks are left to the base class.
			this.delEntryRow(result, customValue);
			break;
		default:
		}
	}

	/**
	 * 删除明细行
	 * 
	 * @param result      确认结果
	 * @param customValue 自定义值
	 */
	private void delEntryRow(MessageBoxResult result, String customValue) {
		// Any answer other than Yes leaves the entries unchanged.
		if (MessageBoxResult.Yes.equals(result)) {
			IDataModel model = this.getModel();
			// 1.获取选择数据行
			String mobileEntryKey = this.getEntryEntity();
			// The row to delete is read again from the entry's current row index when the user
			// confirms.
			int deleteRow = model.getEntryCurrentRowIndex(mobileEntryKey);
			// 删除选中行
			DataChangedHandlerHelper.deleteEntry(this, this.getEntryRowDeletedHandler(), mobileEntryKey, deleteRow);
		}
	}

	/**
	 * 新增盘点单分录
	 */
	private void addEntry() {
		// The entry form opens with no custom parameters; its close returns CALL_BACK, which
		// closedCallBack uses to re-sort the entries.
		Map<String, Object> customParams = new HashMap<>(3);
		CloseCallBack callBack = new CloseCallBack(this, CALL_BACK);
		PageUtils.showFormPage(this.getView(), "mobim_countbillentryedit", customParams, callBack);
	}

	/**
	 * 盈亏详细点击
	 *
	 */
	protected void profitLossDetailsClick() {
		DynamicObjectCollection dynamicObjectCollection = this.getModel().getDataEntity(true)
				.getDynamicObjectCollection(this.getEntryEntity());
		List<Map<String, Object>> profitLossData = CountBillHelper.getProfitLossData(dynamicObjectCollection);
		// The profit and loss rows are stored as JSON under the key that is also the id of the
		// form opened next; no parameters are passed to that form.
		this.getPageCache().put("mobim_profitlossdetails", JSON.toJSONString(profitLossData));
		PageUtils.showFormPage(this.getView(), "mobim_profitlossdetails", null, null);
	}

	/**
	 * 给单位赋值
	 * 
	 */
	protected void setUnit() {
		// For each row, qtyaccunit is first cleared, then set to the localized name of the unit. A
		// row with no unit, no name or a null localized value therefore ends with an empty string.
		// For example, a row whose unit is named "kg" ends with "kg". Each row's writes are made
		// between beginInit and endInit.
		DynamicObjectCollection entry = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
		IDataModel model = this.getModel();
		for (int i = 0; i < entry.size(); i++) {
			Object unit = model.getValue("unit", i);
			this.getModel().beginInit();
			// 初始化单位
			model.setValue("qtyaccunit", "", i);
			if (unit != null) {
				DynamicObject unitObject = (DynamicObject) unit;
				ILocaleString name = unitObject.getLocaleString("name");
				if (name != null) {
					String localeValue = name.getLocaleValue();
					String auditUnit = localeValue == null ? "" : localeValue;
					model.setValue("qtyaccunit", auditUnit, i);
				}
			}
			this.getModel().endInit();
		}
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		// Unit texts are refreshed after any child form closes. Sorting and reloading happen only
		// for the add-entry form and the scan form.
		super.closedCallBack(closedCallBackEvent);
		final String actionId = closedCallBackEvent.getActionId();
		// 给单位赋值
		this.setUnit();
		if (CALL_BACK.equals(actionId) || "scanbtn".equals(actionId)) {
			// 分录排序
			DynamicObject dynamicObject = this.entrySort(null);
			// 缓存pc实体数据
			EntityCacheHelper.savePcEntityToPageCache(this.getPcEntityStorageView(), dynamicObject);
			// 加载来源单据信息,补录pcEntity缓存
			DataSourceHelper.loadPcEntityToMobilePage(this, dynamicObject, true);
			// 设置主分录标题
			this.setMainEntryTitle();
		}
	}

	/**
	 * Sorts the "billentry" rows in place and sets "seq" to 1, 2, 3 and so on in the new order.
	 * With a null argument, the bill comes from the cached PC entity. The same object is returned
	 * to the caller.
	 */
	public DynamicObject entrySort(DynamicObject bill) {
		if (bill == null) {
			bill = EntityCacheHelper.getPcEntityFromCache(this);
		}
		// 获取分录实体集合
		DynamicObjectCollection entry = bill.getDynamicObjectCollection("billentry");
		// 获取排序规则(仓库-仓位-物料-基本单位已盘数量-辅单位已盘数量)
		Comparator<DynamicObject> comparator = getComparator();
		// 排序
		entry.sort(comparator);
		for (int i = 0; i < entry.size(); i++) {
			DynamicObject dyn = entry.get(i);
			dyn.set("seq", i + 1);
		}
		return bill;

	}

	/**
	 * 获取排序比较方法
	 *
	 * @return Comparator<DynamicObject> 排序方法
	 */
	public static Comparator<DynamicObject> getComparator() {
		// The comparator orders rows by warehouse id, location id, material master id, base
		// quantity and then auxiliary quantity, all ascending. A null row sorts first. A missing
		// reference or quantity counts as 0, so it sorts before any positive id.
		return (o1, o2) -> {

			if (o1 == null && o2 == null) {
				return 0;
			}
			if (o1 == null) {
				return -1;
			}
			if (o2 == null) {
				return 1;
			}
			// 按照仓库升序
			DynamicObject warehouse = o1.getDynamicObject("warehouse");
			long warehouseId1 = warehouse == null ? 0 : Long.parseLong(String.valueOf(warehouse.getPkValue()));
			DynamicObject warehouse2 = o2.getDynamicObject("warehouse");
			long warehouseId2 = warehouse2 == null ? 0 : Long.parseLong(String.valueOf(warehouse2.getPkValue()));
			// Only the sign of the difference is used, so a long difference is never cast to int.
			// For example, warehouse ids 100 and 200 give -100, so -1 is returned and the first
			// row comes first.
			long warehouseId = warehouseId1 - warehouseId2;
			if (warehouseId != 0) {
				return warehouseId > 0 ? 1 : -1;
			}
			// 按照仓位升序
			DynamicObject location = o1.getDynamicObject("location");
			long locationId1 = location == null ? 0 : Long.parseLong(String.valueOf(location.getPkValue()));
			DynamicObject location2 = o2.getDynamicObject("location");
			long locationId2 = location2 == null ? 0 : Long.parseLong(String.valueOf(location2.getPkValue()));
			long locationIdId = locationId1 - locationId2;
			if (locationIdId != 0) {
				return locationIdId > 0 ? 1 : -1;
			}
			// 按照物料主档升序
			DynamicObject material = o1.getDynamicObject("material");
			long masterId1 = 0;
			if (material != null) {
				DynamicObject masterDyn = material.getDynamicObject("masterid");
				if (masterDyn != null) {
					masterId1 = Long.parseLong(String.valueOf(masterDyn.getPkValue()));
				}
			}
			DynamicObject material2 = o2.getDynamicObject("material");
			long masterId2 = 0;
			if (material2 != null) {
				DynamicObject masterDyn = material2.getDynamicObject("masterid");
				if (masterDyn != null) {
					masterId2 = Long.parseLong(String.valueOf(masterDyn.getPkValue()));
				}
			}
			// Compares material master ids rather than material ids, so materials that share a
			// master sort together and are then ordered by quantity.
			long masterId = masterId1 - masterId2;
			if (masterId != 0) {
				return masterId > 0 ? 1 : -1;
			}

			// 按基本单位已盘数量 升序
			BigDecimal qty = o1.getBigDecimal("qty");
			// A missing quantity is treated as zero.
			qty = qty == null ? new BigDecimal("0") : qty;
			BigDecimal qty2 = o2.getBigDecimal("qty");
			qty2 = qty2 == null ? new BigDecimal("0") : qty2;
			if (qty.compareTo(qty2) != 0) {
				return qty.compareTo(qty2) > 0 ? 1 : -1;
			}
			// 按辅单位已盘数量 升序
			BigDecimal qtyAcc = o1.getBigDecimal("qtyacc");
			qtyAcc = qtyAcc == null ? new BigDecimal("0") : qtyAcc;
			BigDecimal qtyAcc2 = o2.getBigDecimal("qtyacc");
			qtyAcc2 = qtyAcc2 == null ? new BigDecimal("0") : qtyAcc2;

			// This is the last tie-breaker, so rows equal on every key compare as 0 and keep their
			// relative order under List.sort.
			return qtyAcc.compareTo(qtyAcc2);

		};
	}

	public String getEntryFormKey() {
		// Looks up the key of the entry edit form for this page's entry entity.
		return this.getEntryEditFormKey(this.getEntryEntity());
	}
	public String getViewFormId() {
		// Id of the view form that goes with this edit page.
		return "mobim_countbillview";
	}

}
