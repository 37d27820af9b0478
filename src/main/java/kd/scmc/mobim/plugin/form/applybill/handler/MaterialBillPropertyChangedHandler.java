/*
 * Reacts to changes on entry-row fields of the material requisition and ignores header changes. It
 * writes into the changed row of the calculated result, found by entry name and row index. A qty
 * change copies the new value to auditqty, and a negative qty resets both fields to zero.
 * Warehouse and location changes are compared by primary key and written only when the id differs,
 * and a new warehouse also clears the location. A material change sets the row unit to the
 * material's business unit, and other fields are ignored.
 */
package kd.scmc.mobim.plugin.form.applybill.handler;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.scmc.im.business.helper.MaterialHelper;
import kd.scmc.msmob.business.helper.change.context.PropertyChangedContext;
import kd.scmc.msmob.business.helper.change.handler.IPropertyChangedHandler;

/**
 * 用料申请单 1.将数量修改为负时置为0 2.数量变动时同步核准数量到核准数量字段 3.设置库位的值
 * 
 */
public class MaterialBillPropertyChangedHandler implements IPropertyChangedHandler {

    private static final String MATERIAL = "material";

    @Override
    public void onPropertyChanged(PropertyChangedContext context) {
        // Header changes are skipped, so only entry rows reach the switch.
        if (context.isMain()) {
            return;
        }
        DynamicObject calculatedResult = context.getCalculatedResult();
        //发生变化的字段
        String pcFieldName = context.getPcFieldName();
        context.getPropertyChangedArgs().getChangeSet();

        DynamicObjectCollection entryList = calculatedResult
            .getDynamicObjectCollection(context.getPcEntryName());
        //发生变化的行，需要单独更新
        DynamicObject changeEntry = entryList.get(context.getRowIndex());

        switch (pcFieldName) {
            case "qty":
                BigDecimal newValue = (BigDecimal)context.getNewValue();
                BigDecimal oldValue = (BigDecimal)context.getOldValue();
                // A cleared qty is treated as zero, so clearing qty ends with auditqty set to 0.
                if (newValue == null) {
                    newValue = BigDecimal.ZERO;
                }
                if (oldValue != null && newValue.compareTo(oldValue) != 0) {
                    changeEntry.set("auditqty", newValue);
                }
                // For a negative value both fields are reset: qty -5 sets qty and auditqty to 0,
                // while qty 8 sets auditqty to 8.
                if (BigDecimal.ZERO.compareTo(newValue) > 0) {
                    //校验修改的数量，将数量置0
                    changeEntry.set("qty", BigDecimal.ZERO);
                    changeEntry.set("auditqty", BigDecimal.ZERO);
                } else {
                    changeEntry.set("auditqty", newValue);
                }
                break;
            case "location":
                Object newLocationValue = context.getNewValue();//新库位
                Object oldLocationValue = context.getOldValue();//老库位
                // A cleared location is written as null and the handler stops.
                if (newLocationValue == null) {
                    changeEntry.set("location", null);
                    return;
                }
                // Ids start at 0L so a missing old value compares as 0. The casts assume both
                // primary keys are Long.
                Long newLocationId = 0L;
                Long oldLocationId = 0L;
                if (newLocationValue != null) {
                    DynamicObject newLocation = (DynamicObject)newLocationValue;
                    newLocationId = (Long)newLocation.getPkValue();
                }
                if (oldLocationValue != null) {
                    DynamicObject oldLocation = (DynamicObject)oldLocationValue;
                    oldLocationId = (Long)oldLocation.getPkValue();
                }
                // Picking the same location again writes nothing.
                if (newLocationId.compareTo(oldLocationId) == 0) {
                    return;
                }
                changeEntry.set("location", newLocationValue);
                break;
            case "warehouse":
                Object newWareHouseValue = context.getNewValue();//新仓库
                Object oldWareHouseValue = context.getOldValue();//老仓库
                // A cleared warehouse returns without touching the row, unlike a cleared location.
                if (newWareHouseValue == null) {
                    return;
                }
                Long newWareHouseId = 0L;
                Long oldWareHouseId = 0L;
                if (newWareHouseValue != null) {
                    DynamicObject newWareHouse = (DynamicObject)newWareHouseValue;
                    newWareHouseId = (Long)newWareHouse.getPkValue();
                }
                if (oldWareHouseValue != null) {
                    DynamicObject oldWareHouse = (DynamicObject)oldWareHouseValue;
                    oldWareHouseId = (Long)oldWareHouse.getPkValue();
                }
                if (newWareHouseId.compareTo(oldWareHouseId) == 0) {
                    return;
                }
                changeEntry.set("warehouse", newWareHouseValue);
                // A new warehouse drops the location, because locations offered in the entry page
                // come from the chosen warehouse's own rows.
                changeEntry.set("location", null);
                break;
            case "material":
                // The material is read back from the row itself, and the unit is replaced by
                // whatever MaterialHelper.getMaterialBizUnit returns for it.
                DynamicObject material = (DynamicObject)changeEntry.get(MATERIAL);
                DynamicObject unit = MaterialHelper.getMaterialBizUnit(material);
                changeEntry.set("unit", unit);
                break;
            default:
                return;
        }
    }
}
