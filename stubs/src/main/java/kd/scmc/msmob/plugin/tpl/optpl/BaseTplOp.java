// Stand-in for another module's class kd.scmc.msmob.plugin.tpl.optpl.BaseTplOp: an operation of a mobile form, run on the form's data.
package kd.scmc.msmob.plugin.tpl.optpl;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.standin.Operation;

/** The option variable "pageid" names the page the operation runs for. */
public abstract class BaseTplOp implements Operation {

    private OperateOption option;

    private OperationResult result;

    protected String getOperationKey() {
        return "save";
    }

    public OperateOption getOperateOption() {
        return option;
    }

    @Override
    public void execute(DynamicObject[] dataEntities, OperateOption option, OperationResult result) {
        this.option = option;
        this.result = result;
        operate(dataEntities, result);
        if (result.isSuccess()) {
            afterExecuteOperationTransaction(new AfterOperationArgs(getOperationKey(), dataEntities));
        }
    }

    /** The operation's own work; by default none. */
    protected void operate(DynamicObject[] dataEntities, OperationResult result) {
    }

    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
    }

    /** Takes the result of an operation run on other data into this operation's result. */
    protected void processOperationResult(OperationResult other) {
        if (!other.isSuccess()) {
            result.setSuccess(false);
            result.setMessage(other.getMessage());
        }
        result.getSuccessPkIds().addAll(other.getSuccessPkIds());
    }
}
