// Stand-in for another module's class kd.scmc.im.business.helper.NewInvOrgHelper: the inventory orgs a user may work in.
package kd.scmc.im.business.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.standin.Store;

/** An inventory org is a "bos_org" row with duty "05"; it is started when the row's "invstarted" is true. */
public class NewInvOrgHelper {

    private static final String VIEW = "47150e89000000ac";

    private static List<Long> permitted(String entity) {
        long user = RequestContext.get().getCurrUserId();
        HasPermOrgResult orgs = PermissionServiceHelper.getAllPermOrgs(user, "05", null, entity, VIEW);
        return OrgUnitServiceHelper.filterOrgDuty(orgs.hasAllOrgPerm() ? OrgUnitServiceHelper.getAllOrg("05") : orgs.getHasPermOrgs(), "05");
    }

    public static List<Map<String, String>> getPermissionOrgs(String entity) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Long id : permitted(entity)) {
            DynamicObject org = Store.get().find("bos_org", id);
            Map<String, String> m = new HashMap<>();
            m.put("id", String.valueOf(id));
            m.put("number", org.getString("number"));
            m.put("name", org.getString("name"));
            out.add(m);
        }
        return out;
    }

    public static Object[] getHasPermissionAndStartedInvOrgIds(String entity) {
        List<Object> out = new ArrayList<>();
        for (Long id : permitted(entity)) {
            if (Store.get().find("bos_org", id).getBoolean("invstarted")) {
                out.add(id);
            }
        }
        return out.toArray();
    }

    /** The current org when it is one of those, else the first of them. */
    public static DynamicObject getDefaultInvOrg(String entity) {
        Object[] ids = getHasPermissionAndStartedInvOrgIds(entity);
        long current = RequestContext.get().getOrgId();
        for (Object id : ids) {
            if (((Long) id) == current) {
                return Store.get().find("bos_org", id);
            }
        }
        return ids.length == 0 ? null : Store.get().find("bos_org", ids[0]);
    }
}
