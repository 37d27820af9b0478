/*
 * Drives the mobile inventory home page: the home page comes from MobimHomePageBuilder, clicks on
 * fixed buttons and on the material-age bar chart go to AppHomeClick and may open to-do list
 * forms, and the default organisation is chosen from the user's permitted inventory organisations.
 * The page cache links the steps: "datasetid" holds a cached dataset id that buildHomePageChart
 * reads, draws and then removes, and "userOrgUnit" holds the permitted organisation ids as JSON.
 * Organisation choice prefers orgs whose duty matches the app's organisation function read from
 * the metadata database, and falls back to the unfiltered permitted list.
 */
package kd.scmc.mobim.plugin.form;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.ai.util.JsonUtil;
import kd.bos.algo.Algo;
import kd.bos.algo.CachedDataSet;
import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.RefreshResultType;
import kd.bos.form.chart.Axis;
import kd.bos.form.chart.AxisType;
import kd.bos.form.chart.BarChart;
import kd.bos.form.chart.BarSeries;
import kd.bos.form.chart.Chart;
import kd.bos.form.chart.Label;
import kd.bos.form.chart.Position;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.mvc.form.MobileFormView;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.scmc.mobim.business.helper.InvBillAgeReportHelper;
import kd.scmc.mobim.business.helper.OrgHelper;
import kd.scmc.mobim.common.design.hompage.handle.MobimHomePageBuilder;
import kd.scmc.msmob.common.design.homepage.handle.HomePageBuilder;
import kd.scmc.msmob.common.utils.PageUtils;
import kd.scmc.msmob.plugin.tpl.basetpl.home.AbstractMobAppHomeBaseTplPlugin;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class AppHomeV4Plugin extends AbstractMobAppHomeBaseTplPlugin {

	/**
	 * Database route used by getFunctionType for the app metadata query.
	 */
	private final static String ROUTE_META = "sys.meta";

	private String[] buttons = { "out_order_list", // 采购订单
			"mobim_purinbill", // 采购入库单
			"mobim_purreceivebill", // 采购收货通知单
			"mobim_invquery", // 库存查询
			"mobim_materialreqbill", // 领料申请单
			"mobim_materialreqoutbill", // 生产领料单
			"mobim_yunrobot", // AI助手
			"mobim_productinbill", // 盘点盈余
			"submitpurrecflex", // 采购收货待办
			"submitsaleoutflex", // 销售出库待办
			"submitpurinflex", // 采购入库待办
			"linktorfmflex", // 库存待办
			"linktoagereport", // 物料库存账龄查询
			"scan"// 扫码
	};

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		this.addClickListeners(buttons);
		// The chart control gets its own click listener, so tapping it reaches click() with the
		// key "materialagebarchart" and opens the age report.
		Chart barChartAp = this.getView().getControl("materialagebarchart");
		barChartAp.addClickListener(this);
	}

	@Override
	public void initEntityPermItem() {
	}

	@Override
	protected HomePageBuilder getHomePageBuilder() {
		return new MobimHomePageBuilder(this.getView());
	}

	@Override
	public void refreshData() {
		// The page is rebuilt only when an organisation is set, but the success message is shown
		// either way for 3000 ms.
		DynamicObject org = (DynamicObject) this.getModel().getValue("org");
		if (org != null) {
			Long orgId = (Long) org.getPkValue();
			buildHomePage(orgId);
		}
		((MobileFormView) this.getView()).setRefreshResult(ResManager.loadKDString("刷新成功。", "AppHomeV4Plugin_refreshData_0",
				"scmc-mobim-form", new Object[0]), 3000, RefreshResultType.Success);
	}

	public Object getChartData() {
		// Returns the raw cached id, which is null once buildHomePageChart has consumed it.
		return this.getPageCache().get("datasetid");
	}

	public void buildHomePageChart() {
		Control barChartAp = this.getView().getControl("materialagebarchart");
		BarChart barChart = null;
		// When the control is missing or is not a BarChart, nothing is drawn.
		if (barChartAp instanceof BarChart) {
			barChart = (BarChart) barChartAp;
		}
		if (barChart == null) {
			return;
		}
		// Old data is cleared before the dataset check, so a missing id leaves an empty chart
		// rather than stale bars.
		barChart.clearData();
		Object dataSetId = this.getPageCache().get("datasetid");
		if (dataSetId == null) {
			return;
		}
		CachedDataSet cacheDataSet = Algo.getCacheDataSet((String) dataSetId);

		Object org = this.getModel().getValue("org");
		DynamicObject filterDyn = InvBillAgeReportHelper.getDynamicObjectByScheme(org);
		// Group labels and counts are index-aligned: entry i of xLabelData counts the materials
		// for label i.
		List<String> yLabelData = InvBillAgeReportHelper.getGroups(filterDyn);
		List<Integer> xLabelData = this.getXLabelData(cacheDataSet, yLabelData);
		List<String> labelColorList = InvBillAgeReportHelper.getLabelColorList();

		this.buildYAxis(barChart, yLabelData);
		barChart.setMargin(Position.top, "5%");
		barChart.setMargin(Position.right, "10%");
		BarSeries series = barChart.createSeries("");
		int maxValue = 0;
		for (int i = 0; i < yLabelData.size(); i++) {
			String label = yLabelData.get(i);
			Integer value = xLabelData.get(i);
			maxValue = Math.max(xLabelData.get(i), maxValue);
			String color;
			// Groups from the seventh on reuse the colour at index 6, so the colour list needs at
			// least seven entries once there are seven or more groups.
			if (i >= 6) {
				color = labelColorList.get(6);
			} else {
				color = labelColorList.get(i);
			}
			series.addData(label, value, color);
		}
		series.setBarWidth("24");
		series.setPropValue("barGap", "0");
		series.setPropValue("barCategoryGap", "10%");
		// The x axis is built after the loop because its upper bound depends on the largest count
		// found.
		this.buildXAxis(barChart, maxValue);
		Label label = new Label();
		label.setShow(true);
		label.setPosition(Position.right);
		label.setBorderRadius("10px");
		String msg = ResManager.loadKDString("物料种类", "AppHomeV4Plugin_0", "scmc-mobim-form", new Object[0]);
		label.setFormatter(msg + ":{c}");
		series.setLabel(label);
		label.setColor("#666666");
		label.setFontSize("10");
		series.setLabel(label);
		this.getView().updateView("materialagebarchart");

		// The cached dataset is closed and its id dropped, so each id is drawn once; a later call
		// without a new id only clears the chart.
		cacheDataSet.close();
		getPageCache().remove("datasetid");
	}

	@Override
	public void setToDoBusinessCard(Long orgId) {
		// 不需要处理
	}

	/**
	 * For group i counts distinct material ids among rows whose "baseqtyrang" + i column is
	 * positive; e.g. rows (m1, 5), (m1, 3), (m2, 0) in baseqtyrang0 give 1 for group 0, since m1
	 * is counted once and m2 is skipped.
	 */
	private List<Integer> getXLabelData(CachedDataSet dataSet, List<String> yLabelData) {
		int size = yLabelData.size();
		int rowCount = (int) dataSet.getRowCount();
		List<Row> list = dataSet.getList(0, rowCount);
		List<Integer> xData = new ArrayList<>(size);
		for (int i = 0; i < size; i++) {
			// The set removes duplicate material ids, so a material with several rows in one range
			// counts once.
			Set<Long> set = new HashSet<>(16);
			String sign = "baseqtyrang" + i;
			if (!list.isEmpty()) {
				for (Row row : list) {
					if (row.getInteger(sign) > 0) {
						set.add(row.getLong("material"));
					}
				}
			}
			// A group with no matching rows still gets an entry of 0, keeping the list the same
			// size as the labels.
			xData.add(set.size());
		}
		return xData;
	}

	/**
	 * Category axis listing the age groups in order, with ticks hidden and grey labels and axis
	 * line.
	 */
	public void buildYAxis(BarChart barChart, List<String> yLabelData) {

		// 设置Y轴
		Axis yAxis = barChart.createYAxis("", AxisType.category);
		// 设置Y轴的值
		yAxis.setCategorys(yLabelData.toArray(new String[0]));

		// 设置Y轴刻度线不显示
		Map<String, Boolean> axisShowMap = new HashMap<>(3);
		axisShowMap.put("show", Boolean.FALSE);
		yAxis.setPropValue("axisTick", axisShowMap);

		// 设置Y轴文本颜色与字体大小
		Map<String, Map> axisLabelMap = new HashMap<>(3);
		Map<String, Object> textStyleMap = new HashMap<>(3);
		textStyleMap.put("fontSize", 14);
		textStyleMap.put("color", "#666666");
		axisLabelMap.put("textStyle", textStyleMap);
		yAxis.setPropValue("axisLabel", axisLabelMap);

		// 设置Y轴轴线颜色与线型
		Map<String, Object> lineStyle = new HashMap<>(3);
		lineStyle.put("color", "#E5E5E5");
		lineStyle.put("type", "solid");
		Map<String, Object> axisLine = new HashMap<>(3);
		axisLine.put("lineStyle", lineStyle);
		yAxis.setPropValue("axisLine", axisLine);
	}

	/**
	 * Value axis for the material counts; minInterval 1 keeps tick steps at whole numbers.
	 */
	public void buildXAxis(BarChart barChart, int maxValue) {
		// 设置X轴
		Axis xAxis = barChart.createXAxis("", AxisType.value);
		xAxis.setPropValue("minInterval", 1);
		Map<String, String> lineStyleMap = new HashMap<>(3);
		lineStyleMap.put("type", "dashed");
		Map<String, Map> splitLineMap = new HashMap<>(3);
		splitLineMap.put("lineStyle", lineStyleMap);
		xAxis.setPropValue("splitLine", splitLineMap);

		// 设置X轴线不显示
		Map<String, Boolean> axisShowMap = new HashMap<>(3);
		axisShowMap.put("show", Boolean.FALSE);
		xAxis.setPropValue("axisLine", axisShowMap);

		// 设置X轴刻度线不显示
		xAxis.setPropValue("axisTick", axisShowMap);
		xAxis.setPropValue("boundaryGap", Boolean.TRUE);
		// 计算数值轴最大值，动态增大数值轴长度
		double value = (maxValue + (maxValue * 0.25));
		BigDecimal maxBig = BigDecimal.valueOf(value);
		BigDecimal maxCeil = maxBig.setScale(0, BigDecimal.ROUND_UP);
		BigDecimal maxDown = maxCeil.setScale(-1, BigDecimal.ROUND_UP);
		BigDecimal maxUp = maxDown.setScale(-2, BigDecimal.ROUND_UP);
		int max = maxUp.intValue();
		xAxis.setPropValue("max", max);
	}

	/**
	 * Sets the to-do date range to the three months ending today: the end is today at 23:59:59.000
	 * and the start is today at 00:00:00.000 moved back three months, e.g. 15 May gives 15 Feb.
	 */
	public void setAgEndBusinessDate() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());

		calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), 23, 59, 59);
		calendar.set(Calendar.MILLISECOND, 0);
		Date endDate = calendar.getTime();
		calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), 0, 0, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		// Calendar clamps the day when the earlier month is shorter, so 31 May moves to the last
		// day of February.
		calendar.add(Calendar.MONTH, -3);
		Date startDate = calendar.getTime();
		this.getModel().setValue("todobusiness_startdate", startDate);
		this.getModel().setValue("todobusiness_enddate", endDate);
	}

	@Override
	public void click(EventObject evt) {
		// The organisation check comes before super.click, so without an organisation the base
		// click handling is skipped as well.
		DynamicObject org = (DynamicObject) this.getModel().getValue("org");
		if (org == null) {
			this.getView().showTipNotification(ResManager.loadKDString("请输入库存组织。", "AppHomePluginClick_0", "scmc-mobim-form", new Object[0]));
			return;
		}
		super.click(evt);
		Control source = (Control) evt.getSource();
		String key = source.getKey();
		String orgNo = org.getString("number");
		Long orgId = org.getLong("id");
		// Organisation number and id are passed to every to-do list form opened below.
		Map<String, Object> customParams = new HashMap<>(3);
		customParams.put("orgBillNo", orgNo);
		customParams.put("orgid", orgId);
		IFormView view = this.getView();
		AppHomeClick appHomeClick = new AppHomeClick(this);
		// AppHomeClick handles every key, including those in the switch, which then also opens a
		// list form.
		appHomeClick.click(key, org);
		switch (key) {
			case "submitpurrecflex":
				this.openToDoListPage(view, customParams, "mobim_purreceivelist");
				break;
			case "submitpurinflex":
				this.openToDoListPage(view, customParams, "mobim_purinbilllist");
				break;
			case "submitsaleoutflex":
				this.openToDoListPage(view, customParams, "mobim_saloutbilllist");
				break;
			case "linktorfmflex":
			case "linktoagereport":
			// This key arrives from the chart listener registered in registerListener.
			case "materialagebarchart":
				this.openToDoListPage(view, customParams, "mobim_invbillage_report");
				break;
			default:
				break;
		}
	}

	@Override
	public void customEvent(CustomEventArgs e) {
		super.customEvent(e);
		AppHomeClick appHomeClick = new AppHomeClick(this);
		appHomeClick.customEvent(e);
	}

	/**
	 * 不做菜单权限控制，返回空结果
	 *
	 * @param org 库存组织
	 */
	public Map<String, Boolean> checkPermission(Long org) {
		// Returns an empty map, so no menu key is reported to the caller.
		return new HashMap<>(0);
	}

	/**
	 * Caches the permitted organisation ids, picks the organisation to use, writes it into the
	 * "org" field and returns it; when the user has no permitted organisation,
	 * getPermissionOrgList throws before anything is set.
	 */
	public Long setOrg(Long orgId) {
		IDataModel model = this.getModel();
		List<Long> invPermOrgIdList = getPermissionOrgList();
		this.getPageCache().put("userOrgUnit", JsonUtil.encodeToString(invPermOrgIdList));
		Long invOrgId = getInvOrgId(orgId, invPermOrgIdList);
		model.setValue("org", invOrgId);
		return invOrgId;
	}

	private Long getInvOrgId(long curUserOrgId, List<Long> invPermOrgIdList) {
		// Keeps only the permitted organisations whose duty matches the app's organisation
		// function.
		List<Long> invPermOrgIds = OrgUnitServiceHelper.filterOrgDuty(invPermOrgIdList, getFunctionType());
		/*
		 * 按组织职能过滤后的权限组织为空时，
		 * 以invPermOrgIdList权限组织作为默认组织。
		 */
		if (CollectionUtils.isEmpty(invPermOrgIds)) {
			// Neither list can be empty at get(0): the unfiltered list is non-empty because
			// getPermissionOrgList throws otherwise, and the filtered list is used only when
			// non-empty.
			if (!invPermOrgIdList.contains(curUserOrgId)) {
				return invPermOrgIdList.get(0);
			}
		} else {
			// Example: permitted [101, 102], filtered [102] and current 101 give 102; current 102
			// is kept.
			if (!invPermOrgIds.contains(curUserOrgId)) {
				return invPermOrgIds.get(0);
			}
		}
		return curUserOrgId;
	}

	private static List<Long> getPermissionOrgList() {
		RequestContext requestContext = RequestContext.get();
		long userId = requestContext.getCurrUserId();
		List<Long> invPermOrgIdList = OrgHelper.getPermInvOrgIds(userId);
		if (invPermOrgIdList.isEmpty()) {
			String msg = ResManager.loadKDString("没有任何组织权限，请联系管理人员！", "AppHomePluginNewData_0", "scmc-mobim-form",
					new Object[0]);
			throw new KDBizException(msg);
		}
		return invPermOrgIdList;
	}

	private String getFunctionType() {
		// Reads the organisation function of the app numbered "mobim"; the last non-blank value
		// read wins, and "05" is kept when none is found.
		DataSet orgFunc = DB.queryDataSet(this.getClass().getName(), DBRoute.of(ROUTE_META),
				"SELECT forgfunc FROM t_meta_bizapp where fnumber='mobim'");
		String type = "05";
		try {
			for (Row row : orgFunc) {
				String orgType = row.getString("forgfunc");
				// 取不为空的组织职能，默认05
				if (StringUtils.isNotBlank(orgType)) {
					type = orgType;
				}
			}
		} finally {
			// Closing in finally frees the dataset even when reading a row throws.
			orgFunc.close();
		}
		return type;
	}

	/**
	 * 获取展示的单据KEY
	 */
	@Override
	public String getShowBillKey() {
		return "mobim_commonapp";
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent e) {
		super.closedCallBack(e);
		AppHomeClick appHomeClick = new AppHomeClick(this);
		appHomeClick.closedCallBack(e);
	}


	@Override
	public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
		super.confirmCallBack(messageBoxClosedEvent);
		AppHomeClick appHomeClick = new AppHomeClick(this);
		appHomeClick.confirmCallBack(messageBoxClosedEvent);
	}

	private void openToDoListPage(IFormView view, Map<String, Object> customParams, String mobListFormKey) {
		customParams.put("todoDate", "todoDate");
		PageUtils.showFormPage(view, mobListFormKey, customParams, null);
	}
}
