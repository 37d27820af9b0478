// Stand-in for another module's class kd.scmc.im.business.helper.WarehouseHelper: the warehouses an org uses.
package kd.scmc.im.business.helper;

import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;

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
}
