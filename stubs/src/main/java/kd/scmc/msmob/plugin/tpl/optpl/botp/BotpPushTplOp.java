// Stand-in for another module's class kd.scmc.msmob.plugin.tpl.optpl.botp.BotpPushTplOp: pushes the rows ticked on a source list into a new, unsaved bill.
package kd.scmc.msmob.plugin.tpl.optpl.botp;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.standin.Botp;
import kd.bos.standin.Forms;
import kd.scmc.msmob.business.helper.BotpHelper;
import kd.scmc.msmob.plugin.tpl.optpl.BaseTplOp;

/**
 * Runs on the list's data: the rows of getSelectedRows go through kd.bos.standin.Botp into one new
 * bill of getTargetEntityKey(), kept (BotpHelper) under the key that the option variable "pushbill"
 * then holds. Where the op names no entities, the list names them in the option variables
 * "srcentity" (its own entity) and "targetformid" (the form whose registered entity is the target).
 */
public class BotpPushTplOp extends BaseTplOp {

    @Override
    protected String getOperationKey() {
        return "push";
    }

    /** The ticked rows ("selectedbox") of the list: each names its bill ("mobid") and perhaps its entry row ("billentryid"). */
    public List<ListSelectedRow> getSelectedRows(DynamicObject[] dataEntities) {
        List<ListSelectedRow> rows = new ArrayList<>();
        for (DynamicObject listRow : dataEntities[0].getDynamicObjectCollection("entryentity")) {
            if (listRow.getBoolean("selectedbox")) {
                ListSelectedRow row = new ListSelectedRow();
                row.setPrimaryKeyValue(listRow.get("mobid"));
                row.setEntryEntityKey("billentry");
                row.setEntryPrimaryKeyValue(listRow.get("billentryid"));
                rows.add(row);
            }
        }
        return rows;
    }

    public String getSrcEntityKey() {
        return getOperateOption().getVariableValue("srcentity");
    }

    public String getTargetEntityKey() {
        return Forms.get(getOperateOption().getVariableValue("targetformid") + ".entity");
    }

    @Override
    protected void operate(DynamicObject[] dataEntities, OperationResult result) {
        List<ListSelectedRow> rows = getSelectedRows(dataEntities);
        DynamicObject bill = rows.isEmpty() ? null : Botp.push(getSrcEntityKey(), rows, getTargetEntityKey());
        if (bill == null || bill.getDynamicObjectCollection("billentry").isEmpty()) {
            result.setSuccess(false);
            result.setMessage(rows.isEmpty() ? ResManager.loadKDString("请选择要下推的数据。", "BotpPushTplOp_0", "scmc-msmob")
                    : ResManager.loadKDString("没有可下推的分录。", "BotpPushTplOp_1", "scmc-msmob"));
            return;
        }
        getOperateOption().setVariableValue("pushbill", BotpHelper.keepPushedBill(bill));
    }
}
