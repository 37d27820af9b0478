/*
 * Builds the push selection for turning im_transapply entries into an im_transoutbill. The
 * BotpPushTplOp base class gets the rows from getSelectedRows and the source and target entities
 * from the two key methods.
 */
package kd.scmc.mobim.plugin.op.transoutbill;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.scmc.msmob.plugin.tpl.optpl.botp.BotpPushTplOp;

/**
 * 调拨出库单下推操作
 */
public class TransOutBillBotpPushOp extends BotpPushTplOp {

    @Override
    public List<ListSelectedRow> getSelectedRows(DynamicObject[] dataEntities) {
        // Only the first data entity's entryentity rows are read, so any further entities are
        // ignored.
        DynamicObjectCollection forms = dataEntities[0].getDynamicObjectCollection("entryentity");
        List<ListSelectedRow> selectedRows = new ArrayList<ListSelectedRow>(10);
        for (DynamicObject srcBill : forms) {
            if (!srcBill.getBoolean("selectedbox")) {
                continue;
            }
            // Each ticked row becomes one selection: mobid is the source bill and billentryid is
            // its row in the billentry entry. Unticked rows are skipped, so the list is empty when
            // nothing is ticked.
            long billId = srcBill.getLong("mobid");
            Long billEntryId = (Long) srcBill.get("billentryid");
            ListSelectedRow listSelectedRow = new ListSelectedRow();
            listSelectedRow.setPrimaryKeyValue(billId);
            listSelectedRow.setEntryEntityKey("billentry");
            listSelectedRow.setEntryPrimaryKeyValue(billEntryId);
            selectedRows.add(listSelectedRow);
        }
        return selectedRows;
    }

    @Override
    public String getSrcEntityKey() {
        return "im_transapply";
    }

    @Override
    public String getTargetEntityKey() {
        return "im_transoutbill";
    }

}
