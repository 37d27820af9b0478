/*
 * Handles field changes on a purchase inbound bill, building on the shared change handler. Every
 * change first goes through the base handler. Header changes then stop there. A detail row whose
 * material changed gets its default tax rate, looked up through the bill's "supplier" field, and
 * its farm-product data reset from the new material. The changed row is located by the entry name
 * and row index that the context supplies.
 */
package kd.scmc.mobim.plugin.form.handler.purinbill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.scmc.mobim.business.helper.DefaultTaxRateHelper;
import kd.scmc.mobim.business.helper.FarmProductsHelper;
import kd.scmc.mobim.plugin.form.handler.ImBillChangedHandler;
import kd.scmc.msmob.business.helper.change.context.PropertyChangedContext;

public class PurInBillChangedNewHandler extends ImBillChangedHandler {
    @Override
    public void onPropertyChanged(PropertyChangedContext context){
        // The base handler runs before the header check, so header changes still get its
        // processing even though this class adds none.
        super.onPropertyChanged(context);

        if (context.isMain()) {
            // 移动端涉及头部字段：无
            return;
        }
        String propertyName = context.getPcFieldName();
        int changedRowIndex = context.getRowIndex();
        DynamicObject bill = context.getCalculatedResult();
        Object propertyNewValues = context.getNewValue();
        String entryKey = context.getPcEntryName();
        // The row is read from the collection named by the context's entry name. The row index
        // must be within that collection's range.
        DynamicObjectCollection entityCols= context.getCalculatedResult().getDynamicObjectCollection(entryKey);
        DynamicObject entityDataObject = entityCols.get(changedRowIndex);
        // Only "material" has extra handling here, and any other field name is left to the base
        // handler alone.
        switch (propertyName) {
            case "material":
                materialChanged(bill, propertyNewValues, entityDataObject);
                break;
        }
    }

    /**
     * 物料字段变化后动作
     * @param bill
     * @param propertyNewValues
     * @param entityDateObject
     */
    private void materialChanged(DynamicObject bill, Object propertyNewValues, DynamicObject entityDateObject) {
        // A non-null new value must be a DynamicObject, or the cast fails. A null value passes
        // through as a null material, so the helpers receive the cleared state.
        DynamicObject material = propertyNewValues == null ? null : (DynamicObject) propertyNewValues;
        // The tax-rate helper runs before the farm-products helper. Both write into the same row
        // object.
        DefaultTaxRateHelper.changeMaterial("supplier", bill, material, entityDateObject);
        FarmProductsHelper.changeMaterial(bill, material, entityDateObject);
    }
    
}
