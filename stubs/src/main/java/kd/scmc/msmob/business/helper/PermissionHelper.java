// Stand-in for another module's class kd.scmc.msmob.business.helper.PermissionHelper: the current user's rights in an org.
package kd.scmc.msmob.business.helper;

import kd.bos.context.RequestContext;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class PermissionHelper {

    /** Whether the current user holds the item on the entity in the org; never without an org. */
    public static boolean checkPermission(Long orgId, String appId, String entityNum, String permItemId) {
        if (orgId == null) {
            return false;
        }
        long userId = RequestContext.get().getCurrUserId();
        return PermissionServiceHelper.checkPermission(userId, orgId, "15", appId, entityNum, permItemId) == 1;
    }
}
