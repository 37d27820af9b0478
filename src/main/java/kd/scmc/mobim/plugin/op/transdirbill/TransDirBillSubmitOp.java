/*
 * Inherits the save operation's handling but reports the operation key submit.
 */
package kd.scmc.mobim.plugin.op.transdirbill;

/**
 * 直调单-提交
 */
public class TransDirBillSubmitOp extends TransDirBillSaveOp {
    @Override
    protected String getOperationKey() {
        return "submit";
    }
}
