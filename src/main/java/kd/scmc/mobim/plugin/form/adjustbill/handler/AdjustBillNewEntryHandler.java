/*
 * When an entry row is added, copies the fields that the bill's business type lists from the
 * parent entry row into "1"-suffixed fields of the new row.
 */
package kd.scmc.mobim.plugin.form.adjustbill.handler;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scmc.mobim.common.enums.AdjustBusinessType;
import kd.scmc.msmob.business.helper.change.context.RowAddedContext;
import kd.scmc.msmob.business.helper.change.handler.IEntryRowAddedHandler;

/**
 * @Classname AdjustBillNewEntryHandler
 * @PACKAGE kd.scmc.mobim.plugin.form.adjustbill.handler
 */
public class AdjustBillNewEntryHandler implements IEntryRowAddedHandler {

    @Override
    public void onEntryRowAdded(RowAddedContext context) {
        // 按业务类型将父分录的字段值复制到新分录
        DynamicObject calculatedResult = context.getCalculatedResult();
        DynamicObject bizType = calculatedResult.getDynamicObject("biztype");
        AdjustBusinessType adjustBusinessType = AdjustBusinessType.valueOf(bizType);
        List<String> needCopyFields = adjustBusinessType.getCopyFieldsOnNewEntry();
        DynamicObject newEntryRowData = context.getNewEntryRowData();
        DynamicObject parent =(DynamicObject) newEntryRowData.getParent();

        // For example, copy field "qty" sets the new row's "qty1" to the parent's "qty"; an empty
        // list copies nothing.
        needCopyFields.forEach(field -> newEntryRowData.set(field+"1", parent.get(field)));
    }
}
