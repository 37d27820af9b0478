/*
 * Sends a changed PC header or entry field to the adjustment bill's remote property-change
 * service, checks quantity precision on the changed row, and makes the returned entity the
 * context's calculated result. Header changes pass the field name with two empty maps. Entry
 * changes pass an empty field name and put the changed row, keyed by primary key, into one of the
 * two maps; afterentity sub-entry rows are keyed under their parent bill entry.
 */
package kd.scmc.mobim.plugin.form.adjustbill.handler;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.property.MaterielProp;
import kd.bos.entity.property.QtyProp;
import kd.bos.entity.property.UnitProp;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.scmc.mobim.common.utils.BigDecimalUtils;
import kd.scmc.msmob.business.helper.change.context.PropertyChangedContext;
import kd.scmc.msmob.business.helper.change.handler.IPropertyChangedHandler;
import kd.scmc.msmob.common.utils.CommonUtils;

/**
 * @Classname AdjustBillEditPropertyChangedHandler
 * @PACKAGE kd.scmc.mobim.plugin.form.adjustbill.handler
 */
public class AdjustBillEditPropertyChangedHandler implements IPropertyChangedHandler {
    private static final String QTY = "qty";
    private static final String QTY_1 = "qty1";
    /**
     * AFTER_FIELDS are checked on an afterentity row when qty1 changes; FIELDS are checked on the
     * entry row when qty changes.
     */
    private static final String[] AFTER_FIELDS = new String[]{"qty1", "baseqty1", "qtyunit2nd1"};
    private static final String[] FIELDS = new String[]{"qty", "baseqty", "qtyunit2nd"};


    @Override
    public void onPropertyChanged(PropertyChangedContext context) {
        // 调用调整单值变更服务
        DynamicObject newObject ;
        if(context.isMain()){
            newObject = (DynamicObject) DispatchServiceHelper.invokeBizService("scmc",
                    "im", "AdjustBillPropChangeServiceImpl", "propChange4Mobile", new Object[]{
                            context.getCalculatedResult(), context.getPcFieldName(), new HashMap<>(16), new HashMap<>(16)});
        }else{
            DynamicObject entryData = context.getChangePcData();
            Map<Long, String> changeEntryInfo = new HashMap<>(16);
            Map<Long, Map<Long, String>> changeSubEntryInfo = new HashMap<>();

            DynamicObject calculatedResult = context.getCalculatedResult();
            // An afterentity row gives {parent entry pk → {row pk → field}}, for example {10 → {25
            // → "qty1"}}; any other entry row gives changeEntryInfo {row pk → field}.
            boolean isAfterEntity = entryData.getDataEntityType().getName().equals("afterentity");
            if (isAfterEntity) {
                Long billEntryPkValue = (Long) ((DynamicObject) entryData.getParent()).getPkValue();
                Long afterEntityPkValue = (Long) entryData.getPkValue();

                Map<Long, String> map = new HashMap<>(2);
                map.put(afterEntityPkValue, context.getPcFieldName());
                changeSubEntryInfo.put(billEntryPkValue, map);
            } else {
                changeEntryInfo.put(Long.valueOf(entryData.getPkValue().toString()), context.getPcFieldName());
            }
            newObject = (DynamicObject) DispatchServiceHelper.invokeBizService("scmc",
                    "im", "AdjustBillPropChangeServiceImpl", "propChange4Mobile", new Object[]{
                            calculatedResult, "", changeEntryInfo, changeSubEntryInfo});
        }
        // The changed row is found in the returned entity by entry name and row index, so the
        // lookup relies on the service keeping row positions.
        int rowIndex = context.getRowIndex();
        String pcEntryName = context.getPcEntryName();
        String pcFieldName = context.getPcFieldName();
        //校验超出精度范围的数据
        if (QTY.equals(pcFieldName)) {
            DynamicObject entry = newObject.getDynamicObjectCollection(pcEntryName).get(rowIndex);
            checkBigDecimal(entry, FIELDS);
        }
        // qty1 lives in a sub-entry, so the parent is first matched by primary key in billentry,
        // then the row is taken at the same index in that parent's sub-entry collection.
        if (QTY_1.equals(pcFieldName)) {
            DynamicObjectCollection billEntry = newObject.getDynamicObjectCollection("billentry");
            DynamicObject entryData = context.getChangePcData();
            Long billEntryPkValue = (Long) ((DynamicObject) entryData.getParent()).getPkValue();

            for (Object entry : billEntry) {
                DynamicObject dyn = (DynamicObject) entry;
                Long pkValue = (Long) dyn.getPkValue();
                if (billEntryPkValue.equals(pkValue)) {
                    DynamicObjectCollection afterCollection =
                            dyn.getDynamicObjectCollection(pcEntryName);
                    DynamicObject afterEntry = afterCollection.get(rowIndex);
                    checkBigDecimal(afterEntry, AFTER_FIELDS);
                    break;
                }
            }
        }

        // Precision is refreshed on the context's change data before the service result replaces
        // the calculated result.
        refreshQtyPrecisionByKey(context);
        context.setCalculatedResult(newObject);
    }

    /**
     * Each field's value is passed with its entry and field name to
     * BigDecimalUtils.showBigDecimalErrorTip.
     */
    private void checkBigDecimal(DynamicObject entry, String[] fields) {
        for (String field: fields) {
            BigDecimal bigDecimal = entry.getBigDecimal(field);
            BigDecimalUtils.showBigDecimalErrorTip(entry, bigDecimal, field);
        }
    }

    /**
     * 数量精度处理
     * @param context 字段变化上下文
     */
    protected void refreshQtyPrecisionByKey(PropertyChangedContext context) {
        DynamicObject changePcData = context.getChangePcData();
        DataEntityPropertyCollection properties = changePcData.getDataEntityType().getProperties();
        IDataEntityProperty property = (IDataEntityProperty) properties.get(context.getPcFieldName());
        //需要同时包含单位和数量字段
        if(!changePcData.containsProperty("unit") || !changePcData.containsProperty(QTY)){
            return;
        }

        // Only a change to a material, unit or quantity property refreshes qty precision from
        // unit.
        boolean propertyCheck = property instanceof MaterielProp
                || property instanceof UnitProp
                || property instanceof QtyProp;
        if(propertyCheck){
            //刷新数量精度
            CommonUtils.refreshQtyPrecision(changePcData, "unit", new String[]{QTY});
        }
    }
}
