// Stand-in for the platform class kd.bos.servicehelper.permission.PermissionServiceHelper: rights from the data file.
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.standin.Store;
import kd.bos.standin.Values;

/**
 * A user's rights are the rows of the stand-in entity "perm_userperm": user, org, entity, permitem
 * and, where a row names one, app. A "bos_user" row with "allorgperm" true holds its rights in every org.
 */
public class PermissionServiceHelper {

    private static boolean allOrgs(long userId) {
        DynamicObject user = Store.get().find("bos_user", userId);
        return user != null && user.getBoolean("allorgperm");
    }

    private static List<DynamicObject> rights(long userId) {
        List<DynamicObject> out = new ArrayList<>();
        for (DynamicObject row : Store.get().rows("perm_userperm")) {
            if (Values.toLong(row.get("user_id")) == userId) {
                out.add(row);
            }
        }
        return out;
    }

    private static boolean grants(DynamicObject right, String appId, String entity, String permItem) {
        return entity.equals(right.getString("entity")) && permItem.equals(right.getString("permitem"))
                && (right.get("app") == null || right.getString("app").equals(appId));
    }

    public static HasPermOrgResult getUserHasPermOrgs(long userId) {
        if (allOrgs(userId)) {
            return new HasPermOrgResult(true, new ArrayList<>());
        }
        List<Long> orgs = new ArrayList<>();
        for (DynamicObject right : rights(userId)) {
            long org = Values.toLong(right.get("org_id"));
            if (!orgs.contains(org)) {
                orgs.add(org);
            }
        }
        return new HasPermOrgResult(false, orgs);
    }

    /** 1 when the user holds the item on the entity in the org, else 0. */
    public static int checkPermission(long userId, long orgId, String orgViewType, String appId, String entity, String permItem) {
        for (DynamicObject right : rights(userId)) {
            if (grants(right, appId, entity, permItem) && (allOrgs(userId) || Values.toLong(right.get("org_id")) == orgId)) {
                return 1;
            }
        }
        return 0;
    }

    public static HasPermOrgResult getAllPermOrgs(long userId, String orgViewType, String appId, String entity, String permItem) {
        if (allOrgs(userId)) {
            return new HasPermOrgResult(true, new ArrayList<>());
        }
        List<Long> orgs = new ArrayList<>();
        for (DynamicObject right : rights(userId)) {
            long org = Values.toLong(right.get("org_id"));
            if (grants(right, appId, entity, permItem) && !orgs.contains(org)) {
                orgs.add(org);
            }
        }
        return new HasPermOrgResult(false, orgs);
    }
}
