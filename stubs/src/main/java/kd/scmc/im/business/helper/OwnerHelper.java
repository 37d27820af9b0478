// Stand-in for another module's class kd.scmc.im.business.helper.OwnerHelper: the owners of an inventory org's stock.
package kd.scmc.im.business.helper;

import java.util.ArrayList;

import kd.bos.servicehelper.org.OrgUnitServiceHelper;

/**
 * An owner is an org of the accounting view ("10") that entrusts the inventory org (a
 * "bos_org_relation" row from it in view "10" to the org in view "05"), or the inventory org
 * itself when it has duty "10".
 */
public class OwnerHelper {

    private static final String INVENTORY = "05";

    private static final String ACCOUNTING = "10";

    /** The owner org ids: the org itself first where it has the accounting duty, then the ones that entrust it. */
    public static ArrayList<Object> getOwners(Long orgId) {
        return orgId == null ? new ArrayList<>() : new ArrayList<Object>(OrgUnitServiceHelper.getFromOrgs(INVENTORY, orgId, ACCOUNTING, true));
    }

    /** The owners for a bill of the given type: the bill type limits them no further. */
    public static ArrayList<Object> getOwners(Long orgId, Long billTypeId) {
        return getOwners(orgId);
    }

    /** The default owner's id, 0 when the org has none. */
    public static Long getDefaultOwner(Long orgId) {
        Object owner = getOwnerDefValue(orgId);
        return owner == null ? 0L : ((Number) owner).longValue();
    }

    /** The default owner: the first of the org's owners, or null when it has none. */
    public static Object getOwnerDefValue(Long orgId) {
        ArrayList<Object> owners = getOwners(orgId);
        return owners.isEmpty() ? null : owners.get(0);
    }
}
