// The stand-in's own: an operation that the start runs for a form, on the form's data.
package kd.bos.standin;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;

public interface Operation {

    void execute(DynamicObject[] dataEntities, OperateOption option, OperationResult result);
}
