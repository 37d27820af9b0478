/*
 * Fills a mobile detail page for an inventory-age report using a scheme id and a bar-chart label
 * taken from the page's show parameters. It loads the scheme, queries the report, and writes rows
 * into the entry grid, showing each row's quantity for the age bucket named by the label. Two
 * buttons toggle the material and quantity sort directions, which are kept in the page cache; each
 * toggle reruns the full query. The page cache also holds the bucket names and each row's
 * per-bucket quantities, keyed by row index. A row click forwards these, with the scheme, material
 * and unit, to the material detail page.
 */
package kd.scmc.mobim.report.invbillage;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.scmc.mobim.business.helper.InvBillAgeReportHelper;
import kd.scmc.mobim.common.utils.QuantityUtils;
import kd.scmc.msmob.business.helper.SchemeOpHelper;
import kd.scmc.msmob.common.utils.PageUtils;

/**
 * 库存账龄报表明细插件
 *
 */
public class AgeReportDetailPlugin extends AbstractMobBillPlugIn implements RowClickEventListener {

	/**
	 * Keys of custom parameters read from, or passed to, the show parameters.
	 */
	private static final String SCHEME_ID = "schemeId";
	private static final String MATERIAL_ID = "materialId";
	private static final String BAR_CHART_LABEL = "barChartLabel";
	private static final String ENTRY_ENTITY = "entryentity";
	private static final String ENTRY_NUM = "num";
	private static final String ENTRY_MATERIAL = "material";
	private static final String ENTRY_BASEQTY = "baseqty";
	private static final String ENTRY_BASE_UNIT = "baseunit";
	private static final String ORG = "org";
	private static final String INV_AGE_GROUP = "invagegroup";
	
	/**
	 * Page-cache keys holding the current direction, asc or desc, for each sort.
	 */
	private static final String NAME_SORT = "namesort";
	private static final String QTY_SORT = "qtysort";
	
	/**
	 * Control keys of the two sort buttons handled in click.
	 */
	private static final String NAME_SORT_BTN = "namesortbtn";
	private static final String QTY_SORT_BTN = "qtysortbtn";
	
	private static final String ASC = "asc";
	private static final String DESC = "desc";
	

    /**
     * 绑定事件
     * @param e:EventObject
     */
    @Override
    public void registerListener(EventObject e) {
    	super.registerListener(e);

    	// Button clicks arrive in click; grid row clicks arrive in entryRowClick.
    	addClickListeners(new String[]{NAME_SORT_BTN, QTY_SORT_BTN});

    	EntryGrid entryGrid = this.getControl(ENTRY_ENTITY);
    	entryGrid.addRowClickListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
    	FormShowParameter formShowParameter = this.getView().getFormShowParameter();
    	Object schemeId = formShowParameter.getCustomParam(SCHEME_ID);
    	Object groupLabel = formShowParameter.getCustomParam(BAR_CHART_LABEL);
    	
    	// The directions must be cached before initData, because it reads them to build the
    	// ordering.
    	this.getPageCache().put(NAME_SORT, ASC);
    	this.getPageCache().put(QTY_SORT, DESC);
    	initData(schemeId, groupLabel);
    }
    
    /**
     * 事件监听
     * 
     * @param evt:EventObject
     */
    @Override
    public void click(EventObject evt) {
    	super.click(evt);
    	
    	Control source = (Control) evt.getSource();
    	String key = source.getKey();
    	
    	switch (key){
    	case NAME_SORT_BTN:
    		this.nameSort();
    		break;
    	case QTY_SORT_BTN:
    		this.qtySort();
    		break;
    	default:
    		break;
    	}

    }
    /**
     * 按物料正反排序
     */
    private void nameSort(){
    	String sort = this.getPageCache().get(NAME_SORT);
    	// sort receives the current direction and flips it before reloading, so the first material
    	// click switches from asc to desc.
    	this.sort(NAME_SORT, sort);
    }
    
    /**
     * 按数量正反排序
     */
    private void qtySort(){
    	String sort = this.getPageCache().get(QTY_SORT);
    	this.sort(QTY_SORT, sort);
    }
    
    /**
     * 排序
     * @param field 排序字段
     * @param sort 排序方式
     */
    private void sort(String field, String sort){
    	
    	// Any value other than "asc", including a missing one, flips to asc.
    	if (ASC.equals(sort)){
    		this.getPageCache().put(field, DESC);
    	}else {
    		this.getPageCache().put(field, ASC);
    	}
    	
    	FormShowParameter formShowParameter = this.getView().getFormShowParameter();
    	Object schemeId = formShowParameter.getCustomParam(SCHEME_ID);
    	Object groupLabel = formShowParameter.getCustomParam(BAR_CHART_LABEL);
    	// Re-sorting requeries and rebuilds every row instead of reordering the existing grid.
    	initData(schemeId, groupLabel);
    }
    
    /**
     * 分录行点击事件
     * @param evt:RowClickEvent
     */
	public void entryRowClick(RowClickEvent evt) {
		IFormView view = getView();
		IDataModel model = getModel();
		
		Control source = (Control) evt.getSource();
		String entryKey = source.getKey();
		
		if (entryKey.equals("entryentity")) {
			int rowIndex = evt.getRow();
			
			DynamicObject material = (DynamicObject)model.getValue(ENTRY_MATERIAL, rowIndex);
			
			DynamicObject unit = (DynamicObject)model.getValue(ENTRY_BASE_UNIT, rowIndex);
			
			FormShowParameter formShowParameter = this.getView().getFormShowParameter();
	    	Object schemeId = formShowParameter.getCustomParam(SCHEME_ID);
	    	
			Map<String, Object> customParams = new HashMap<>(3);
			customParams.put(SCHEME_ID, schemeId);
			customParams.put(MATERIAL_ID, material.getPkValue());
			// The cached per-bucket quantity list for this row index is valid for the order
			// produced by the latest initData.
			String dataGroup = this.getPageCache().get(String.valueOf(rowIndex));
			
			String group = this.getPageCache().get(INV_AGE_GROUP);
			
			customParams.put(INV_AGE_GROUP, group);
			customParams.put("intervaldays", dataGroup);
			customParams.put(ENTRY_BASE_UNIT, unit.getPkValue());
			//打开物料明细页面
			PageUtils.showFormPage(view, "mobim_materialrptdetail", customParams, null);
		}
	}

    
    /**
     * 查询数据显示在界面
     * @param schemeId 方案ID
     * @param groupLabel 分组标签 
     */
    public void initData(Object schemeId, Object groupLabel){
    	
    	// The scheme id arrives as an untyped parameter and is converted through its string form.
    	DynamicObject scheme = SchemeOpHelper.getSingleScheme(Long.valueOf(String.valueOf(schemeId)));
		DynamicObject dynamicObjectByScheme = InvBillAgeReportHelper.getDynamicObjectByScheme(scheme);
		
		DynamicObject org = dynamicObjectByScheme.getDynamicObject("orghead");
		this.getModel().setValue(ORG, org);
		
		this.getModel().setValue(INV_AGE_GROUP, groupLabel);
		

		ReportQueryParam reportQueryParam = InvBillAgeReportHelper.getReportQueryParam(dynamicObjectByScheme);
		
		List<String> groups = InvBillAgeReportHelper.getGroups(dynamicObjectByScheme);
		
		// Stored as JSON so that a row click can forward the bucket names.
		this.getPageCache().put(INV_AGE_GROUP, JSON.toJSONString(groups));
		
		final int labels = groups.size();

		// The bucket whose name equals the label picks the quantity column. With buckets [A, B, C]
		// and label B the index is 1, giving column baseqtyrang1; no match leaves index 0.
		int groupLabelIndex = 0;
		for (int i = 0; i < labels; i++){
			String name = groups.get(i);
			if (name.equals(groupLabel)){
				groupLabelIndex = i;
				break;
			}
		}
		
		DataSet queryDataSet = InvBillAgeReportHelper.query(reportQueryParam);
		IDataModel model = this.getModel();
		
		// A missing or empty result clears the grid.
		if (queryDataSet == null || queryDataSet.isEmpty()) {
			model.deleteEntryData(ENTRY_ENTITY);//清除分录数据
		}else {
			
			String nameSort = this.getPageCache().get(NAME_SORT);
			String qtySort = this.getPageCache().get(QTY_SORT);
			
			// Orders by material, then by the chosen bucket's quantity, for example "material asc"
			// and "baseqtyrang1 desc". Copies are taken because both the count and the loop below
			// read the data.
			DataSet dataSet = queryDataSet.copy().orderBy(new String[]{ENTRY_MATERIAL + " " + nameSort, "baseqtyrang" + groupLabelIndex + " " + qtySort});
			
			model.deleteEntryData(ENTRY_ENTITY);//清除分录数据
			//设置分录行数
			model.batchCreateNewEntryRow(ENTRY_ENTITY,dataSet.copy().count(ENTRY_MATERIAL,false));
			int index = 0;
			for (Row row : dataSet) {
				
				Long materialId = row.getLong(ENTRY_MATERIAL);
				BigDecimal baseQty = row.getBigDecimal("baseqtyrang" + groupLabelIndex);
				Long unitId = row.getLong(ENTRY_BASE_UNIT);
				
				// Holds every bucket's quantity for this row, not only the displayed one.
				List<BigDecimal> qtyList = new ArrayList<>(labels);
				
				for (int i = 0;i < labels; i++){
					BigDecimal qty = row.getBigDecimal("baseqtyrang" + i);
					qtyList.add(qty);
				}
				
				//缓存各区间数量，行点击时传给明细页面
				this.getPageCache().put(String.valueOf(index), JSON.toJSONString(qtyList));
				
				model.setValue(ENTRY_MATERIAL, materialId, index);
				
				// Trailing zeros are dropped before separators are added, so 1200.500 is formatted
				// from 1200.5.
				BigDecimal qty = baseQty.stripTrailingZeros();
				
				model.setValue(ENTRY_BASEQTY, QuantityUtils.addSeparator(qty) , index);
				
				model.setValue(ENTRY_BASE_UNIT, unitId, index);
				// The visible sequence number is 1-based.
				model.setValue(ENTRY_NUM, Integer.valueOf(index + 1), index);
				index++;
			}

		}
		this.getView().updateView();
	}
}
