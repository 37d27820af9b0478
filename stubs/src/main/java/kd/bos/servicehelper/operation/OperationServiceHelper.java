// Stand-in for the platform class kd.bos.servicehelper.operation.OperationServiceHelper: runs a bill operation on stored data.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.standin.Store;

/**
 * save writes the bills (a bill without a number gets "entity-id"; a new bill is saved, "A");
 * submit saves and sets "B", audit "C", unsubmit and unaudit "A"; delete removes bills by id.
 */
public class OperationServiceHelper {

    /**
     * The option is ignored and no validator or operation plugin runs, so a status is set whatever
     * the bill's current one (audit succeeds on a bill never submitted), which the platform
     * refuses.
     */
    public static OperationResult executeOperate(String operationKey, String entity, DynamicObject[] dataEntities, OperateOption option) {
        OperationResult result = new OperationResult();
        String status;
        switch (operationKey) {
            case "save":
                status = null;
                break;
            case "submit":
                status = "B";
                break;
            case "audit":
                status = "C";
                break;
            case "unsubmit":
            case "unaudit":
                status = "A";
                break;
            default:
                result.setSuccess(false);
                result.setMessage("the stand-in has no operation " + operationKey);
                return result;
        }
        for (DynamicObject bill : dataEntities) {
            if (status != null) {
                bill.set("billstatus", status);
            } else if (bill.get("billstatus") == null || "".equals(bill.get("billstatus"))) {
                bill.set("billstatus", "A");
            }
            Store.get().save(bill);
            if (bill.get("billno") == null || "".equals(bill.get("billno"))) {
                bill.set("billno", entity.toUpperCase() + "-" + bill.getPkValue());
                Store.get().save(bill);
            }
            result.getSuccessPkIds().add(bill.getPkValue());
        }
        return result;
    }

    public static OperationResult executeOperate(String operationKey, String entity, Object[] ids, OperateOption option) {
        OperationResult result = new OperationResult();
        if (!"delete".equals(operationKey)) {
            result.setSuccess(false);
            result.setMessage("the stand-in has no operation " + operationKey + " by ids");
            return result;
        }
        for (Object id : ids) {
            if (Store.get().delete(entity, id)) {
                result.getSuccessPkIds().add(id);
            }
        }
        return result;
    }
}
