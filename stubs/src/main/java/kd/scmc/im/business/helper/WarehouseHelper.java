// Stand-in for another module's class kd.scmc.im.business.helper.WarehouseHelper: the warehouses an org uses.
package kd.scmc.im.business.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.standin.Store;

/** An org's warehouses are the "bd_warehouse" rows it may use (see BaseDataServiceHelper: "useorg" the org or empty). */
public class WarehouseHelper {

    public static Long[] getAllWarehouseIDs(Long orgId) {
        QFilter filter = BaseDataServiceHelper.getBaseDataFilter("bd_warehouse", orgId);
        List<Object> ids = QueryServiceHelper.queryPrimaryKeys("bd_warehouse", filter.toArray(), null, -1);
        Long[] out = new Long[ids.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = ((Number) ids.get(i)).longValue();
        }
        return out;
    }

    /** The org's warehouses once its inventory has started ("bos_org.invstarted"), else none. */
    public static Long[] getAllFinishInitWarehouseIDs(Long orgId) {
        DynamicObject org = Store.get().find("bos_org", orgId);
        return org != null && org.getBoolean("invstarted") ? getAllWarehouseIDs(orgId) : new Long[0];
    }

    /** The warehouses of each of the orgs. */
    public static List<Long> getAllWarehouse(List<Object> orgIds) {
        List<Long> ids = new ArrayList<>();
        for (Object orgId : orgIds) {
            ids.addAll(Arrays.asList(getAllWarehouseIDs(((Number) orgId).longValue())));
        }
        return ids;
    }
}
