/*
 * Drives a mobile stock-age report page that, for the current saved query scheme, shows a
 * horizontal bar chart of how many materials fall in each age group. On creation it loads the most
 * recently used scheme. If there is none, it first creates a default one from the page's org
 * parameter. initData then fills the scheme label, the filter text, a hidden scheme id and the
 * chart. Clicking the scheme controls opens a modal scheme list, whose close callback reloads the
 * page for the chosen id. The set-up controls open the filter form, and a bar click opens the
 * detail page. The hidden scheme id in the model is the state all these handlers share.
 */
package kd.scmc.mobim.report.invbillage;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.CloseCallBack;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.chart.Axis;
import kd.bos.form.chart.AxisType;
import kd.bos.form.chart.BarChart;
import kd.bos.form.chart.BarSeries;
import kd.bos.form.chart.Chart;
import kd.bos.form.chart.Position;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ChartClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scmc.mobim.business.helper.InvBillAgeReportHelper;
import kd.scmc.msmob.business.helper.SchemeOpHelper;
import kd.scmc.msmob.common.utils.PageUtils;
import kd.scmc.msmob.report.form.MobReportTplPlugin;

import org.apache.commons.lang3.StringUtils;

/**
 * @Description 库龄分析报表插件 
 *
 */
public class InvBillAgeReportPlugin extends MobReportTplPlugin {
	//控件标识
	private static final String SCHEME_LABEL = "schemelabel";
	private static final String SCHEME_VECTOR = "schemevector";
	private static final String SET_UP_LABEL = "setuplabel";
	private static final String SET_UP_VECTOR = "setupvector";
	private static final String FILTER_CONDITION = "filtercondition";
	private static final String BAR_CHART = "barchart";
	//隐藏字段
	private static final String SCHEME_ID = "schemeId";
	//回传参数
	private static final String bar_chart_Label = "barChartLabel";
	//回调
	private static final String FORM_KEY = "formKey";
	/**
	 * Action id that links chooseScheme's close callback to the branch in closedCallBack, so both
	 * must use this same string.
	 */
	private static final String CHOOSE_SCHEME = "chooseScheme";
	
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		addClickListeners(new String[] {SCHEME_LABEL, SCHEME_VECTOR, SET_UP_LABEL, SET_UP_VECTOR});
		Chart barChartAp = this.getView().getControl(BAR_CHART);
		// Registering the chart lets click receive bar clicks under the BAR_CHART key; they arrive
		// as ChartClickEvent, which click casts to read the bar name.
		barChartAp.addClickListener(this);
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		//初始化
		DynamicObject scheme = SchemeOpHelper.getRecentScheme(this.getReportFormKey());
		// Without a recent scheme, the default one is made for the org the page was opened with, as
		// the home page's chart makes it.
		if (scheme == null) {
			Object orgId = this.getView().getFormShowParameter().getCustomParam("orgid");
			InvBillAgeReportHelper.saveRecentScheme(BusinessDataServiceHelper.loadSingle(orgId, "bos_org"));
			// Reads the scheme again after saving, so initData gets the stored record with the
			// primary key it keeps as the hidden scheme id.
			scheme = SchemeOpHelper.getRecentScheme(this.getReportFormKey());
		}
		initData(scheme);
	}
	
	/**
	 * Runs on creation and again after a scheme is chosen, so each call overwrites the label,
	 * filter text and id and rebuilds the chart from scratch.
	 */
	private void initData(DynamicObject scheme) {
		//方案名称
		Label label = this.getView().getControl(SCHEME_LABEL);
		label.setText(scheme.getString("schemename"));
		//查询条件
		this.getModel().setValue(FILTER_CONDITION, scheme.getString("description"));
		// The id is kept in the model so later clicks can pass it on to the scheme list, the
		// filter form and the detail page.
		this.getModel().setValue(SCHEME_ID, scheme.getPkValue());
		//柱形图
		this.buildBarChart(scheme);
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Control source = (Control) evt.getSource();
		String key = source.getKey();
		switch (key) {
			case SCHEME_LABEL:
			case SCHEME_VECTOR: 
				//选择已保存查询方案
				this.chooseScheme();
				break;
			case SET_UP_LABEL:
			case SET_UP_VECTOR:
				//编制查询方案
				this.setUpScheme();
				break;
			case BAR_CHART:
				//钻取详情页
				String labelName = ((ChartClickEvent)evt).getName();
				Map<String, Object> customParams = new HashMap<>(3);
				Object schemeId = this.getModel().getValue(SCHEME_ID);
				customParams.put(SCHEME_ID, schemeId);
				customParams.put(bar_chart_Label, labelName);
				PageUtils.showFormPage(this.getView(), "mobim_agereportdetail", customParams, null);
				break;
		}
	}
	
	/** 返回界面回调*/
	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		super.closedCallBack(closedCallBackEvent);
		String actionId = closedCallBackEvent.getActionId();
		switch (actionId) {
			// 选择查询方案 回调
			case CHOOSE_SCHEME:
				chooseSchemeClosedCallBack(closedCallBackEvent);
				break;
				
			default:
				
		}
	}
	
	private void chooseSchemeClosedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		// The returned value must be a numeric id string, since it is parsed with Long.valueOf.
		Object returnData = closedCallBackEvent.getReturnData();
		// A null return means the list was closed without a choice, so the current scheme stays on
		// the page.
		if (returnData == null) {
			return;
		}
		//获取数据
		DynamicObject scheme = SchemeOpHelper.getSingleScheme(Long.valueOf(String.valueOf(returnData)));
		//初始化数据
		initData(scheme);
	}

	/** 编制查询方案*/
	private void setUpScheme() {
		MobileFormShowParameter formShowParameter = new MobileFormShowParameter();
		formShowParameter.setFormId("mobim_invbillagefilter");
		formShowParameter.getOpenStyle().setShowType(ShowType.Floating);
		Object schemeId = this.getModel().getValue(SCHEME_ID);
		// The id is passed only when it is present and non-blank; otherwise the form opens without
		// one.
		if(schemeId != null && StringUtils.isNotEmpty(String.valueOf(schemeId))) {
			formShowParameter.setCustomParam(SCHEME_ID, Long.valueOf(String.valueOf(schemeId)));
		}
		// No close callback is set, so closing the filter form never reaches closedCallBack, and
		// the chart is not rebuilt from here.
		this.getView().showForm(formShowParameter);
	}
	
	/** 选择查询方案*/
	private void chooseScheme() {
		MobileFormShowParameter formShowParameter = new MobileFormShowParameter();
		formShowParameter.setFormId("frequently_scheme_list");
		formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
		formShowParameter.setCloseCallBack(new CloseCallBack(this, CHOOSE_SCHEME));
		Object schemeId = this.getModel().getValue(SCHEME_ID);
		if(schemeId != null && StringUtils.isNotEmpty(String.valueOf(schemeId))) {
			formShowParameter.setCustomParam(SCHEME_ID, Long.valueOf(String.valueOf(schemeId)));
		}
		// schemetype is this report's key, the same key used to look up the recent scheme.
		formShowParameter.setCustomParam("schemetype", this.getReportFormKey());
		formShowParameter.setCustomParam(FORM_KEY, "mobim_invbillagefilter");
		this.getView().showForm(formShowParameter);
	}

	/** 构建柱形图*/
	private void buildBarChart(DynamicObject scheme) {
		Control barChartAp = this.getView().getControl(BAR_CHART);
		BarChart barChart = null;
		if(barChartAp instanceof BarChart) {
			barChart = (BarChart) barChartAp;
		}
		// The method returns silently when the control is not a bar chart, and the page then has
		// no chart.
		if(barChart == null) {
			return;
		}
		// Clears the previous scheme's series so that a rebuild starts empty.
		barChart.clearData();
		DynamicObject filterDyn = InvBillAgeReportHelper.getDynamicObjectByScheme(scheme);
		ReportQueryParam queryParam = InvBillAgeReportHelper.getReportQueryParam(filterDyn);
		DataSet dataSet = InvBillAgeReportHelper.query(queryParam);
		// The group labels fix the categories; xLabelData comes back in the same order with one
		// count per group.
		List<String> yLabelData = InvBillAgeReportHelper.getGroups(filterDyn);
		List<Integer> xLabelData;
		try {
			xLabelData = getXLabelData(dataSet, yLabelData);
		} finally {
			if (dataSet != null) {
				dataSet.close();
			}
		}
		List<String> labelColorList = InvBillAgeReportHelper.getLabelColorList();
		//y轴分组
		buildYAxis(barChart, yLabelData);
		barChart.setMargin(Position.top, "5%");
		barChart.setMargin(Position.right, "10%");
		//创建系列
		BarSeries series = barChart.createSeries("");
		int maxValue = 0;
		for(int i = 0; i < yLabelData.size(); i++) {
			String label = yLabelData.get(i);
			Integer value = xLabelData.get(i);
			// The largest count sets the x-axis maximum in buildXAxis.
			maxValue = Math.max(xLabelData.get(i), maxValue);
			// Groups at index 0 to 5 get their own colors, and index 6 onward all share the
			// seventh color, so the color list needs at least seven entries.
			String color = i >= 6 ? labelColorList.get(6):labelColorList.get(i);
			series.addData(label, value, color);
		}
		series.setBarWidth("24");
		series.setPropValue("barGap", "0");
		series.setPropValue("barCategoryGap", "10%");
		//x轴分组
		buildXAxis(barChart, maxValue);
		//数据显示
		kd.bos.form.chart.Label label = new kd.bos.form.chart.Label();
		label.setShow(true);
		label.setPosition(Position.right);
		label.setBorderRadius("10px");
		String msg = ResManager.loadKDString("物料种类", "AppHomeV4Plugin_0", "scmc-mobim-form");
		// {c} is replaced by the bar's value, so each bar shows the localized caption followed by
		// its count.
		label.setFormatter(msg + ":{c}");
		label.setColor("#666666");
		label.setFontSize("10");
		series.setLabel(label);
		// Pushes the rebuilt chart to the client.
		this.getView().updateView(BAR_CHART);
	}
	
	/** 获取每个分组对应的物料种类*/
	private List<Integer> getXLabelData(DataSet dataSet, List<String> yLabelData) {
		// For group index i, the dataset has a column named baseqtyrang plus i. The group's value
		// is the count of the material field over rows where that column is positive. A null or
		// empty dataset gives 0 for every group, so the list always has one entry per group.
		int size = yLabelData.size();
		List<Integer> xData = new ArrayList<>(size);
		for(int i = 0; i < size; i++) {
			int count = 0;
			if(dataSet != null && !dataSet.isEmpty()) {
				// Each pass works on a copy and closes both the copy and its filtered result,
				// which keeps the caller's dataset usable for the next group and for its own
				// close.
				DataSet copy = dataSet.copy();
				DataSet filtered = copy.filter("baseqtyrang" + i + " > 0");
				try {
					count = filtered.count("material", true);
				} finally {
					filtered.close();
					copy.close();
				}
			}
			xData.add(count);
		}
		return xData;
	}

	/** 构建y轴分组信息*/
	private void buildYAxis(BarChart barChart, List<String> yLabelData) {
		// The groups go on a category y axis and the counts on a value x axis, so the bars run
		// horizontally.
		Axis yAxis = barChart.createYAxis("", AxisType.category);
		yAxis.setCategorys(yLabelData.toArray(new String[0]));
		Map<String, Boolean> axisShowMap = new HashMap<>(3);
		axisShowMap.put("show", Boolean.FALSE);
		yAxis.setPropValue("axisTick", axisShowMap);
		Map<String, Map> axisLabelMap = new HashMap<>(3);
		Map<String, Object> textStyleMap = new HashMap<>(3);
		textStyleMap.put("fontSize", 14);
		textStyleMap.put("color", "#666666");
		axisLabelMap.put("textStyle", textStyleMap);
		yAxis.setPropValue("axisLabel", axisLabelMap);
		Map<String, Object> lineStyle = new HashMap<>(3);
		lineStyle.put("color", "#E5E5E5");
		lineStyle.put("type", "solid");
		Map<String, Object> axisLine = new HashMap<>(3);
		axisLine.put("lineStyle", lineStyle);
		yAxis.setPropValue("axisLine", axisLine);
	}
	
	/**
	 * 构建x轴信息
	 */
	private void buildXAxis(BarChart barChart, int maxValue) {
		Axis xAxis = barChart.createXAxis("", AxisType.value);
		// Ticks stay at whole numbers because the values are counts.
		xAxis.setPropValue("minInterval", 1);
		Map<String, String> lineStyleMap = new HashMap<>(3);
		lineStyleMap.put("type", "dashed");
		Map<String, Map> splitLineMap = new HashMap<>(3);
		splitLineMap.put("lineStyle", lineStyleMap);
		xAxis.setPropValue("splitLine", splitLineMap);
		Map<String, Boolean> axisShowMap = new HashMap<>(3);
		axisShowMap.put("show", Boolean.FALSE);
		xAxis.setPropValue("axisLine", axisShowMap);
		xAxis.setPropValue("axisTick", axisShowMap);
		xAxis.setPropValue("boundaryGap", true);
		// Adds 25% headroom, then rounds up to a whole number, to tens and to hundreds. For
		// example, 37 gives 46.25, 47, 50 and finally 100; 200 gives 250 and finally 300; 0 stays
		// 0.
		double value = maxValue + maxValue * 0.25;
		BigDecimal maxBig = BigDecimal.valueOf(value);
		BigDecimal maxCeil = maxBig.setScale(0, BigDecimal.ROUND_UP);
		BigDecimal maxDown = maxCeil.setScale(-1, BigDecimal.ROUND_UP);
		BigDecimal maxUp = maxDown.setScale(-2, BigDecimal.ROUND_UP);
		int max = maxUp.intValue();
		xAxis.setPropValue("max", max);
	}

	@Override
	public String getReportFormKey() {
		return "invBillAgeReport";
	}
}
