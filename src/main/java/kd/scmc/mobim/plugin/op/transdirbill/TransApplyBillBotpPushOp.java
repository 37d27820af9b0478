/*
 * Tells BotpPushTplOp to push from sm_salorder to im_transapply and which source rows to push.
 * getSelectedRows reads the entryentity of the first data entity and keeps only rows whose
 * selectedbox is ticked. For each kept row it builds a ListSelectedRow from the bill id in mobid
 * and the billentry row id in billentryid. It returns an empty list when no row is ticked.
 */
package kd.scmc.mobim.plugin.op.transdirbill;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.scmc.msmob.plugin.tpl.optpl.botp.BotpPushTplOp;

/**
 * 销售订单-BOTP下推-转运申请单
 *
 */
public class TransApplyBillBotpPushOp extends BotpPushTplOp {
    @Override
    public List<ListSelectedRow> getSelectedRows(DynamicObject[] dataEntities) {

        DynamicObjectCollection dynamicObjectCollection = dataEntities[0].getDynamicObjectCollection("entryentity");
        List<ListSelectedRow> selectedRows = new ArrayList<>(10);
        for (DynamicObject srcBill : dynamicObjectCollection) {
            if (!srcBill.getBoolean("selectedbox")) {
                continue;
            }
            long billId = srcBill.getLong("mobid");
            // The cast needs the stored value to be a Long or null.
            Long billEntryId = (Long) srcBill.get("billentryid");
            ListSelectedRow row = new ListSelectedRow();
            row.setPrimaryKeyValue(billId);
            // The entry key names the source bill's entry, not this form's entryentity.
            row.setEntryEntityKey("billentry");
            row.setEntryPrimaryKeyValue(billEntryId);
            selectedRows.add(row);
        }

        return selectedRows;

    }

    @Override
    public String getSrcEntityKey() {
        return "sm_salorder";
    }

    @Override
    public String getTargetEntityKey() {
        return "im_transapply";
    }

}
