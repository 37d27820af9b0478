/*
 * Works out which warehouses the current user may pick for a form in a given organization.
 * getCustomWarehouseF7Filter reads the warehouse isolation app parameter and fetches the
 * warehouses assigned to the user through WareHouseIsolateHelper. It keeps only those whose use
 * organization in T_BD_WAREHOUSE_U is the given org. A null result means no restriction, which
 * getAllWarehouseIds turns into every warehouse of the organization.
 */
package kd.scmc.mobim.business.helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.scmc.im.business.helper.AppParameterHelper;
import kd.scmc.im.business.helper.WareHouseIsolateHelper;
import kd.scmc.im.business.helper.WarehouseHelper;

public class MobImBillScanHelper {

    /**
     * Passed as the algorithm key for the DataSet query.
     */
    private final static String algoKey = MobImBillScanHelper.class.getName();

    /**
     * 获取使用的所有仓库
     */
    public static Long[] getAllWarehouseIds(String formId, Long orgId) {
        // 自定义仓库过滤器
        List<Long> ids = getCustomWarehouseF7Filter(formId, orgId);
        // Only null falls back to all warehouses; an empty list from the filter yields an empty
        // array, so the user gets no warehouse at all.
        if (ids == null) {
            return WarehouseHelper.getAllWarehouseIDs(orgId);
        }
        return ids.toArray(new Long[0]);
    }

    /**
     * 自定义仓库过滤器
     */
    public static List<Long> getCustomWarehouseF7Filter(String formId, Long orgId) {
        if (orgId == null) {
            return null;
        }
        long userId = UserServiceHelper.getCurrentUserId();
        //获取库存应用参数表中的仓库隔离的值
        Object wareHouseIsolate = AppParameterHelper.getAppParameterByFormId(formId, orgId, "fwarehouseisolate");
        // 仓库未隔离
        if (wareHouseIsolate instanceof Boolean && Boolean.FALSE.equals(wareHouseIsolate)) {
            return null;
        }
        List<DynamicObject> wareHouses;
        // 如果是盘点方案,盘点单过滤
        if ("im_invcountscheme".equals(formId) || "im_invcountbill".equals(formId)) {
            wareHouses = WareHouseIsolateHelper.getWarehouseByUserIdAndOrgId(userId, Collections.singletonList(orgId),
                formId);
        } else {
            wareHouses = WareHouseIsolateHelper.getWarehouseByUserIdAndOrgId(userId, Collections.singletonList(orgId));
        }
        if (CollectionUtils.isEmpty(wareHouses)) {
            return null;
        }
        //仓库组织集合
        HashSet<Long> baseDataIds = getBaseDataIds(orgId);
        //仓库过滤用的id集合
        List<Long> wareHouseIds = new ArrayList<>(16);

        for (DynamicObject wareHose : wareHouses) {
            // Warehouse primary keys are cast to Long, and a warehouse assigned to the user is
            // kept only if the organization uses it.
            Long wareHosePkValue = (Long)wareHose.getPkValue();
            if (baseDataIds.contains(wareHosePkValue)) {
                wareHouseIds.add(wareHosePkValue);
            }
        }
        return wareHouseIds;
    }

    private static HashSet<Long> getBaseDataIds(Long orgId) {
        HashSet<Long> warehouseIDs = new HashSet<>(1024);
        // Collects the FDATAID of every row used by orgId, read over the sys route.
        String sql = "select FDATAID,FUSEORGID from T_BD_WAREHOUSE_U WHERE FUSEORGID = " + orgId;
        DataSet warehouse_U = DB.queryDataSet(algoKey, new DBRoute("sys"), sql);
        try {
            while (warehouse_U.hasNext()) {
                Row row = warehouse_U.next();
                Long warehouseId = row.getLong("FDATAID");
                warehouseIDs.add(warehouseId);
            }
        } finally {
            // Closed in finally so the DataSet is released even when reading a row throws.
            warehouse_U.close();
        }
        return warehouseIDs;
    }

}
