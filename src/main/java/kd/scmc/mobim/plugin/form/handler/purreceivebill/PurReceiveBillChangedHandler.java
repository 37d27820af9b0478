/*
 * Handles changes to detail fields of a purchase receiving bill. Header changes return before even
 * the base handler runs. When the material changes, an inspection parameter is built from the
 * header supplier, the new material and the row's inspection org. A null parameter turns
 * inspection off; otherwise InspectionHelper decides which rows need inspection. The same change
 * also resets the default tax rate and the material name. When the quantity or the secondary-unit
 * quantity changes, the qualified quantities are copied from the current quantities.
 */
package kd.scmc.mobim.plugin.form.handler.purreceivebill;

import com.alibaba.fastjson.JSONObject;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scmc.im.business.helper.InspectionHelper;
import kd.scmc.mobim.business.helper.DefaultTaxRateHelper;
import kd.scmc.mobim.plugin.form.handler.ImBillChangedHandler;
import kd.scmc.msmob.business.helper.change.context.PropertyChangedContext;

/**
 * 采购收货单修改事件处理类
 * 
 *
 */
public class PurReceiveBillChangedHandler extends ImBillChangedHandler{
	@Override
	public void onPropertyChanged(PropertyChangedContext context){
		// 只处理明细字段
		if (context.isMain()) {
			// This class checks for header changes before calling the base handler, whereas
			// PurInBillChangedNewHandler calls the base handler first.
			return;
		}
		super.onPropertyChanged(context);
		
		DynamicObject pcEntity = context.getCalculatedResult();
        // 目标标识
        String mobileFieldName = context.getMobileFieldName();
        
        // 获取处理逻辑的目标行, 目前支持单行
        // 这里没有直接提供行的值对象, 而是提供了行索引, 进一步获取行数据包对象的实现由业务方自身解决
        int rowIndex = context.getRowIndex();
        DynamicObject entryData = context.getCalculatedResult().getDynamicObjectCollection(context.getPcEntryName()).get(rowIndex);
        
        // 新值
        Object newValue = context.getNewValue() == null ? null : context.getNewValue();
        
        // This switch uses the mobile field name, not the PC field name used for locating the
        // entry.
        switch(mobileFieldName) {
		case "material":
			// 物料发生变化时，需要判断是否需要检验
			JSONObject inspParam = InspectionHelper.buildInspectionParam((DynamicObject) pcEntity.get("supplier"),
					(DynamicObject)newValue,
					(DynamicObject) entryData.get("insporg"));
			// A null parameter means no inspection check applies, so the flag is set false
			// directly and the emergency-release handling is skipped.
			if (inspParam == null) {
				entryData.set("isinspect", Boolean.FALSE);
			} else {
				// The row index is passed both as a one-item list and as a string map key. For
				// example, row 3 becomes the key "3".
				handleInsp(Collections.singletonList(rowIndex),
						Collections.singletonMap(String.valueOf(rowIndex), inspParam), pcEntity,
						entryData);
			}
			
			DefaultTaxRateHelper.changeMaterial("supplier", pcEntity, (DynamicObject)newValue, entryData);
			
			setMaterialName(entryData, (DynamicObject) newValue);
			break;
		// These two cases fall through together, so changing either one refreshes all three
		// qualified values.
		case "qtyunit2nd"://辅助数量
		case "qty":
			setQualifiedQty(entryData);
		}
    }
	/**
	 * The name comes from the material's master record. A null material or a missing master leaves
	 * the name null.
	 */
	private void setMaterialName(DynamicObject entryData, DynamicObject material){
	    String materialName = null;
	    if(material != null){
	        DynamicObject masterId = material.getDynamicObject("masterid");
	        if(masterId != null)
	        	materialName = masterId.getString("name");
	    }
	    entryData.set("materialname", materialName);
	}
	
	private void setQualifiedQty(DynamicObject entryData){
        // The qualified values mirror the current quantities. baseqty is copied as it stands after
        // the base handler has run.
        entryData.set("qualifiedqty", entryData.get("qty"));
        entryData.set("qualifiedbaseqty", entryData.get("baseqty"));
        entryData.set("qualifiedunit2nd", entryData.get("qtyunit2nd"));
	}
	/**
     * 处理质检服务的返回结果, 按照变更行索引设置单据实体的是否检验字段
     * 
     * @param rowIndexes 行索引
     * @param matInspParamDataMap 物料对应的质检参数数据
     * @param dataEntity 单据实体
     * @param entryData 当前分录行
     */
	private void handleInsp(List<Integer> rowIndexes, Map<String, JSONObject> matInspParamDataMap,
			DynamicObject dataEntity, DynamicObject entryData) {
	    // The returned set holds the string row indexes that need inspection.
	    Set<String> needInspect = InspectionHelper.calInspect(matInspParamDataMap);
        for (Integer rowIndex : rowIndexes) {
            boolean newIsInspect = needInspect.contains(String.valueOf(rowIndex));
            // The cast unboxes the stored flag, so a null "isinspect" on the row throws
            // NullPointerException.
            boolean oldIsInspect = (Boolean)dataEntity.getDynamicObjectCollection("billentry").
            		get(rowIndex).get("isinspect");
            // 仅在是否检验发生变化时才更新
            if (newIsInspect != oldIsInspect) {
                dataEntity.getDynamicObjectCollection("billentry").
                		get(rowIndex).set("isinspect", newIsInspect);
                // The follow-up runs only on an actual change of the flag.
                changeIsInspect(entryData, newIsInspect);
            }
        }
    }
	private void changeIsInspect(DynamicObject splObj, Boolean newValue) {
        // 不检验时取消紧急放行
        if (!newValue) {
            // Turning inspection on leaves emergency release untouched. Only turning it off clears
            // it.
            splObj.set("emrelease", false);
        }
    }
}
