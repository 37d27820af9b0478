// Stand-in for the platform class kd.bos.servicehelper.user.UserServiceHelper: the current user, a user's departments ("bos_user.departments").
package kd.bos.servicehelper.user;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Store;
import kd.bos.standin.Values;

public class UserServiceHelper {

    public static long getCurrentUserId() {
        return RequestContext.get().getCurrUserId();
    }

    /** The orgs a user's "departments" list names. */
    public static List<Long> getUserDepartment(Long userId, Boolean includeSub) {
        List<Long> out = new ArrayList<>();
        DynamicObject user = Store.get().find("bos_user", userId);
        Object depts = user == null ? null : user.get("departments");
        if (depts instanceof Collection) {
            for (Object d : (Collection<?>) depts) {
                out.add(Values.toLong(d));
            }
        }
        return out;
    }
}
