/*
 * Fills a mobile detail page for one material's stock-age breakdown from custom parameters set by
 * the page that opens it. initData reads the material id, the base unit id, a JSON array of
 * age-group names and an optional JSON array of quantities, and sums the quantities for the total.
 * It then builds a ring chart, sets two unit labels and writes one card-entry row per group. Group
 * i pairs with quantity i in both the chart and the rows, and colors follow the same index rule as
 * the bar chart page. When no quantities are passed, every group shows zero.
 */
package kd.scmc.mobim.report.invbillage;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.chart.Label;
import kd.bos.form.chart.PieChart;
import kd.bos.form.chart.PieSeries;
import kd.bos.form.chart.Position;
import kd.bos.form.control.Control;
import kd.scmc.mobim.business.helper.InvBillAgeReportHelper;
import kd.scmc.mobim.common.utils.QuantityUtils;

/**
 * <p>物料详情页插件
 */
public class MaterialReportDetailPlugin extends AbstractMobBillPlugIn {

	// 控件标识
	private static final String PIE_CHART_AP = "piechartap";
	
	// 隐藏字段
	private static final String MATERIAL_ID = "materialId";
	
	// 实体字段
	private static final String ENTRY_BASE_QTY = "baseqty";
	private static final String SUM_BASE_QTY = "sumbaseqty";
	private static final String BASE_UNIT = "baseunit";
	private static final String MATERIAL = "material";
	private static final String ENTRY_ENTITY = "entryentity";
	private static final String UNIT_LABEL = "unitlabel";
	private static final String ENTRY_UINT = "entryuint";
	
	@Override
	public void afterCreateNewData(EventObject e) {
		this.initData();
	}
	
	private void initData() {
		FormShowParameter formShowParameter = this.getView().getFormShowParameter();
		Object materialId = formShowParameter.getCustomParam(MATERIAL_ID);
		Object unitId = formShowParameter.getCustomParam(BASE_UNIT);
		Object group = formShowParameter.getCustomParam("invagegroup");
		Object data = formShowParameter.getCustomParam("intervaldays");
		// invagegroup sets the number of groups. A non-empty quantity array needs a value for each
		// group, because both the chart and the rows index it by group position.
		List<String> groups = JSON.parseArray(String.valueOf(group), String.class);
		int size = groups.size();
		List<BigDecimal> dataList = new ArrayList<>(size);
		BigDecimal sumQty = new BigDecimal("0");
		if(data != null) {
			dataList = JSON.parseArray(String.valueOf(data), BigDecimal.class);
			for(BigDecimal qty:dataList) {
				// For example, quantities 10.50 and 2.5 sum to 13.00, which shows as 13 after
				// stripTrailingZeros.
				sumQty = sumQty.add(qty);
			}
		}
		IDataModel model = this.getModel();
		model.setValue(MATERIAL, materialId);
		model.setValue(BASE_UNIT, unitId);
		BigDecimal qty = sumQty.stripTrailingZeros();
		model.setValue(SUM_BASE_QTY, QuantityUtils.addSeparator(qty));
		// Reads the unit back from the model rather than using unitId, since setUnit casts it to
		// DynamicObject to get its name.
		Object unit = model.getValue(BASE_UNIT);
		this.buildPieChart(groups, dataList);
		this.setUnit(unit);
		this.setEntryInfo(groups, dataList);
		this.getView().updateView();
	}
	
	private void buildPieChart(List<String> groups, List<BigDecimal> dataList) {
		Control pieChartAp = this.getView().getControl(PIE_CHART_AP);
		PieChart pieChart = null;
		if(pieChartAp instanceof PieChart) {
			pieChart = (PieChart) pieChartAp;
		}
		if(pieChart == null) {
			return;
		}
		pieChart.clearData();
		pieChart.setShowLegend(false);
		pieChart.addTooltip("trigger", "item");
		pieChart.addTooltip("triggerOn", "click");
		PieSeries series = pieChart.createSeries("");
		List<String> labelColorList = InvBillAgeReportHelper.getLabelColorList();
		for(int i = 0; i < groups.size(); i++) {
			String label = groups.get(i);
			String color = i >= 6 ? labelColorList.get(6):labelColorList.get(i);
			// 无数量数据时按0显示
			BigDecimal value = dataList.isEmpty() ? new BigDecimal("0") : dataList.get(i);
			series.addData(label, value , color);
		}
		// An inner radius of 50% and an outer radius of 70% draw the pie as a ring.
		series.setRadius("50%", "70%");
		Map<String, Boolean> showMap = new HashMap<>(1);
		showMap.put("show", Boolean.TRUE);
		Map<String, Map<String, Boolean>> labelMap = new HashMap<>(1);
		labelMap.put("label", showMap);
		series.setPropValue("emphasis", labelMap);
		Label label = new Label();
		// Slice labels are hidden until a slice is emphasized, where the emphasis setting shows
		// them; tooltips open on click. The formatter shows the group name, the quantity and the
		// percentage.
		label.setShow(false);
		label.setPosition(Position.inside);
		label.setFormatter(ResManager.loadKDString("账龄分组：{b}\n库存数量: {c}\n{d}%", "MaterialReportDetailPlugin_buildPieChart_0", "scmc-mobim-form"));
		series.setLabel(label);
		pieChart.refresh();
		this.getView().updateView(PIE_CHART_AP);
	}
	
	private void setEntryInfo(List<String> groups, List<BigDecimal> dataList) {
		IDataModel model = this.getModel();
		int size = groups.size();
		// Clears the old rows and creates exactly size new ones, so row index i matches group i
		// for setValue and setCustomProperties.
		model.deleteEntryData(ENTRY_ENTITY);
		model.batchCreateNewEntryRow(ENTRY_ENTITY, size);
		CardEntry grid = this.getView().getControl(ENTRY_ENTITY);
		List<String> colorList = InvBillAgeReportHelper.getLabelColorList();
		for(int i = 0; i < size; i++) {
			String name = groups.get(i);
			BigDecimal decimal = new BigDecimal("0");
			if(!dataList.isEmpty()) {
				decimal = dataList.get(i);
			}
			Map<String, Object> proData = new HashMap<>(2);
			String color = i >= 6 ? colorList.get(6):colorList.get(i);
			// Both keys get the group's color, chosen with the same index rule as the chart, where
			// index 6 and later share one color.
			proData.put("fc", color);
			proData.put("bc", color);
			Map<String, Object> keyToProData =new HashMap<>(16);
			keyToProData.put("colourlabel", proData);
			grid.setCustomProperties("colourlabel", i, keyToProData);
			model.setValue("invagegroup", name, i);
			BigDecimal qty = decimal.stripTrailingZeros();
			model.setValue(ENTRY_BASE_QTY, QuantityUtils.addSeparator(qty), i);
		}
	}
	
	private void setUnit(Object unit) {
		// A null unit leaves both labels empty.
		String unitName = "";
		if(unit != null) {
			unitName = ((DynamicObject) unit).getString("name");
		}
		kd.bos.form.control.Label unitLabel = this.getView().getControl(UNIT_LABEL);
		unitLabel.setText(unitName);
		kd.bos.form.control.Label entryUnitLabel = this.getView().getControl(ENTRY_UINT);
		entryUnitLabel.setText(unitName);
	}
}
