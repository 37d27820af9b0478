// Stand-in for another module's class kd.scmc.msmob.plugin.tpl.optpl.BillTplSubmitOp: submits the bill that a bill page holds.
package kd.scmc.msmob.plugin.tpl.optpl;

public class BillTplSubmitOp extends BillTplSaveOp {

    @Override
    protected String getOperationKey() {
        return "submit";
    }
}
