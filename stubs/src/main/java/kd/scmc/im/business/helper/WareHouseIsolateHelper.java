// Stand-in for another module's class kd.scmc.im.business.helper.WareHouseIsolateHelper: the warehouses a user is kept to.
package kd.scmc.im.business.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Store;
import kd.bos.standin.Values;

/**
 * A stored row of "im_warehouseisolate" keeps a user ("user") to a warehouse ("warehouse"); a row
 * with a "formid" holds for that form only. Keeping is on for an org whose app parameter
 * "fwarehouseisolate" (see AppParameterHelper) is true.
 */
public class WareHouseIsolateHelper {

    private static List<DynamicObject> warehouses(long userId, List<Long> orgIds, String formId) {
        List<Long> usable = new ArrayList<>();
        for (Long orgId : orgIds) {
            usable.addAll(Arrays.asList(WarehouseHelper.getAllWarehouseIDs(orgId)));
        }
        List<DynamicObject> out = new ArrayList<>();
        for (DynamicObject row : Store.get().rows("im_warehouseisolate")) {
            String rowForm = row.getString("formid");
            DynamicObject warehouse = Store.get().find("bd_warehouse", Values.plain(row.get("warehouse")));
            if (Values.toLong(row.get("user")) == userId && (rowForm == null || rowForm.isEmpty() || rowForm.equals(formId))
                    && warehouse != null && usable.contains(Values.toLong(warehouse.getPkValue())) && !out.contains(warehouse)) {
                out.add(warehouse);
            }
        }
        return out;
    }

    /** The warehouses of the orgs that the user is kept to, by rows for all forms. */
    public static List<DynamicObject> getWarehouseByUserIdAndOrgId(long userId, List<Long> orgIds) {
        return warehouses(userId, orgIds, null);
    }

    /** The same, rows for the form counted too. */
    public static List<DynamicObject> getWarehouseByUserIdAndOrgId(long userId, List<Long> orgIds, String formId) {
        return warehouses(userId, orgIds, formId);
    }

    /**
     * The current user's warehouses of the org, when keeping is on for the org and the user has
     * some; null otherwise.
     */
    public static QFilter getCustomWarehouseF7Filter(String formId, DynamicObject org) {
        Long orgId = Values.toLong(org.getPkValue());
        if (!Values.toBoolean(AppParameterHelper.getAppParameterByFormId(formId, orgId, "fwarehouseisolate"))) {
            return null;
        }
        List<DynamicObject> kept = warehouses(RequestContext.get().getCurrUserId(), Arrays.asList(orgId), formId);
        if (kept.isEmpty()) {
            return null;
        }
        List<Object> ids = new ArrayList<>();
        for (DynamicObject w : kept) {
            ids.add(w.getPkValue());
        }
        return new QFilter("id", "in", ids);
    }

    /** Limits a warehouse picker to the filter above; false (nothing set) when there is none. */
    public static Boolean setWareHouseIsolateF7Filter(String formId, DynamicObject org, ListShowParameter showParameter) {
        QFilter filter = getCustomWarehouseF7Filter(formId, org);
        if (filter == null) {
            return false;
        }
        showParameter.getListFilterParameter().setFilter(filter);
        return true;
    }
}
