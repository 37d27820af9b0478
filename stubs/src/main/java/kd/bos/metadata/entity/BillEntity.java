// Stand-in for the platform class kd.bos.metadata.entity.BillEntity: a bill's head in its designer metadata, with its operations.
package kd.bos.metadata.entity;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

import kd.bos.metadata.entity.operation.Operation;
import kd.bos.standin.Store;

public class BillEntity extends EntityItem<BillEntity> {

    public BillEntity(String key) {
        super(key);
    }

    /** The data file's "meta.ENTITY.operations": per operation key, its "type" and its "parameter". */
    public List<Operation> getOperations() {
        List<Operation> out = new ArrayList<>();
        JSONObject ops = Store.get().meta(getKey()).getJSONObject("operations");
        if (ops != null) {
            for (String key : ops.keySet()) {
                JSONObject op = ops.getJSONObject(key);
                out.add(new Operation(key, op.getString("type"), op.getString("parameter")));
            }
        }
        return out;
    }
}
