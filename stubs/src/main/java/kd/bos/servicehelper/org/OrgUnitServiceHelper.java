// Stand-in for the platform class kd.bos.servicehelper.org.OrgUnitServiceHelper: orgs, their duties and relations, from the data file.
package kd.bos.servicehelper.org;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.org.model.OrgRelationParam;
import kd.bos.standin.Store;
import kd.bos.standin.Values;

/**
 * An org is a "bos_org" row; its "duties" list holds the duty codes it has. A relation is a
 * "bos_org_relation" row: fromorg in view fromview entrusts toorg in view toview.
 */
public class OrgUnitServiceHelper {

    private static boolean hasDuty(long orgId, String duty) {
        DynamicObject org = Store.get().find("bos_org", orgId);
        Object duties = org == null ? null : org.get("duties");
        if (duties instanceof Collection) {
            for (Object d : (Collection<?>) duties) {
                if (String.valueOf(d).equals(duty)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static List<Long> filterOrgDuty(List<Long> orgIds, String duty) {
        List<Long> out = new ArrayList<>();
        for (Long id : orgIds) {
            if (hasDuty(id, duty)) {
                out.add(id);
            }
        }
        return out;
    }

    public static List<Long> getAllOrg(String duty) {
        List<Long> out = new ArrayList<>();
        for (DynamicObject org : Store.get().rows("bos_org")) {
            if (hasDuty(Values.toLong(org.getPkValue()), duty)) {
                out.add(Values.toLong(org.getPkValue()));
            }
        }
        return out;
    }

    /** The orgs of a view: those that have its duty (the stand-in keeps no disabled orgs). */
    public static List<Long> getAllOrgByViewNumber(String viewNumber, boolean includeDisabled) {
        return getAllOrg(viewNumber);
    }

    /** The orgs of view fromViewType that entrust the given org of view viewType; itself too when it has that duty. */
    public static List<Long> getFromOrgs(String viewType, Long orgId, String fromViewType, boolean includeSelf) {
        List<Long> out = new ArrayList<>();
        if (includeSelf && hasDuty(orgId, fromViewType)) {
            out.add(orgId);
        }
        for (DynamicObject rel : Store.get().rows("bos_org_relation")) {
            long from = Values.toLong(rel.get("fromorg_id"));
            if (Values.toLong(rel.get("toorg_id")) == orgId && viewType.equals(rel.getString("toview"))
                    && fromViewType.equals(rel.getString("fromview")) && !out.contains(from)) {
                out.add(from);
            }
        }
        return out;
    }

    /** The same, the org itself included where it has that duty. */
    public static List<Long> getFromOrgs(String viewType, Long orgId, String fromViewType) {
        return getFromOrgs(viewType, orgId, fromViewType, true);
    }

    /** The orgs of view toViewType below the given org, at any depth; itself too when it has that duty. */
    public static List<Long> getAllToOrg(String fromViewType, String toViewType, Long orgId, boolean includeSelf) {
        List<Long> out = getToOrgs(null, orgId, toViewType, includeSelf);
        for (int i = 0; i < out.size(); i++) {
            for (Long below : getToOrgs(null, out.get(i), toViewType, false)) {
                if (!out.contains(below)) {
                    out.add(below);
                }
            }
        }
        return out;
    }

    /** The administrative orgs (view "04") that the orgs entrust. */
    public static List<Long> getAdminOrgRelation(List<Long> orgIds, boolean onlyPhysical) {
        List<Long> out = new ArrayList<>();
        for (Long orgId : orgIds) {
            out.addAll(getToOrgs(null, orgId, "04", false));
        }
        return out;
    }

    /** The orgs of view toViewType that the given org of view fromViewType (any, when null) entrusts; itself too when it has that duty. */
    public static List<Long> getToOrgs(String fromViewType, Long orgId, String toViewType, boolean includeSelf) {
        List<Long> out = new ArrayList<>();
        if (includeSelf && hasDuty(orgId, toViewType)) {
            out.add(orgId);
        }
        for (DynamicObject rel : Store.get().rows("bos_org_relation")) {
            long to = Values.toLong(rel.get("toorg_id"));
            if (Values.toLong(rel.get("fromorg_id")) == orgId && (fromViewType == null || fromViewType.equals(rel.getString("fromview")))
                    && toViewType.equals(rel.getString("toview")) && !out.contains(to)) {
                out.add(to);
            }
        }
        return out;
    }

    /** The first org that the given org entrusts in the asked view, or the org itself where that is allowed. */
    public static Long getOrgForFormDefValue(OrgRelationParam param) {
        List<Long> to = getToOrgs(param.getFromViewType(), param.getOrgId(), param.getToViewType(), param.isIncludeSelf());
        return to.isEmpty() ? null : to.get(0);
    }

    /** The company an org belongs to (its "company" reference): id, number and name; null without one. */
    public static Map<String, Object> getCompanyByOrg(Long orgId, Boolean includeSelf, Boolean checkStatus) {
        DynamicObject org = Store.get().find("bos_org", orgId);
        DynamicObject company = org == null ? null : org.getDynamicObject("company");
        if (company == null) {
            return null;
        }
        Map<String, Object> out = new HashMap<>();
        out.put("id", company.getPkValue());
        out.put("number", company.getString("number"));
        out.put("name", company.getString("name"));
        return out;
    }

    /**
     * The orgs of view fromViewType that entrust the org of view toViewType: "orgId" their ids, and
     * "data" one map each with "orgId" and "isDefault" (the relation row's "isdefault").
     */
    public static Map<String, Object> getOrgRelation(OrgRelationParam param) {
        List<Long> ids = new ArrayList<>();
        List<Map<String, Object>> data = new ArrayList<>();
        for (DynamicObject rel : Store.get().rows("bos_org_relation")) {
            if (Values.toLong(rel.get("toorg_id")) == param.getOrgId() && param.getToViewType().equals(rel.getString("toview"))
                    && param.getFromViewType().equals(rel.getString("fromview"))) {
                long from = Values.toLong(rel.get("fromorg_id"));
                ids.add(from);
                Map<String, Object> row = new HashMap<>();
                row.put("orgId", from);
                row.put("isDefault", rel.getBoolean("isdefault"));
                data.add(row);
            }
        }
        Map<String, Object> out = new HashMap<>();
        out.put("orgId", ids);
        out.put("data", data);
        return out;
    }
}
