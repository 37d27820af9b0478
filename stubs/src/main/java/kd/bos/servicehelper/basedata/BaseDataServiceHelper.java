// Stand-in for the platform class kd.bos.servicehelper.basedata.BaseDataServiceHelper: which base data an org may use.
package kd.bos.servicehelper.basedata;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

import kd.bos.orm.query.QFilter;
import kd.bos.standin.Store;
import kd.bos.standin.Values;

/** A base data row with a "useorg" is used by that org only; a row without one is shared by all orgs. */
public class BaseDataServiceHelper {

    /** One condition (callers join theirs to it with and): the row's useorg is the org or empty. */
    public static QFilter getBaseDataFilter(String entity, Long orgId) {
        return new QFilter("useorg", "in", Arrays.asList(orgId, null));
    }

    /** The base unit and each unit that a "bd_measureunitconv" row of the material, or of all materials, links to it. */
    public static List<Long> getAssistMUListResult(Long materialId, Long baseUnitId, String type, Boolean includeBase) {
        List<Long> out = new ArrayList<>();
        if (Boolean.TRUE.equals(includeBase)) {
            out.add(baseUnitId);
        }
        for (DynamicObject row : Store.get().rows("bd_measureunitconv")) {
            Object material = Values.plain(row.get("material"));
            Object other = Values.same(row.get("fromunit"), baseUnitId) ? row.get("tounit")
                    : Values.same(row.get("tounit"), baseUnitId) ? row.get("fromunit") : null;
            if (other != null && (Values.isEmptyId(material) || Values.same(material, materialId)) && !out.contains(Values.toLong(other))) {
                out.add(Values.toLong(other));
            }
        }
        return out;
    }
}
