// Stand-in for another module's class kd.scmc.msmob.plugin.tpl.optpl.BillTplSaveOp: saves the bill that a bill page holds.
package kd.scmc.msmob.plugin.tpl.optpl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.scmc.msmob.business.helper.EntityCacheHelper;

/** Runs the operation of getOperationKey() on the page's bill, in the store. */
public class BillTplSaveOp extends BaseTplOp {

    @Override
    protected void operate(DynamicObject[] dataEntities, OperationResult result) {
        DynamicObject bill = EntityCacheHelper.getPcEntityByPageId(getOperateOption().getVariableValue("pageid"));
        OperationResult done = OperationServiceHelper.executeOperate(getOperationKey(), bill.getDataEntityType().getName(),
                new DynamicObject[] {bill}, getOperateOption());
        result.setSuccess(done.isSuccess());
        result.setMessage(done.getMessage());
        result.setSuccessPkIds(done.getSuccessPkIds());
    }
}
