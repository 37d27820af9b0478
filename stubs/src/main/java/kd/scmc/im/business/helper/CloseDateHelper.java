// Stand-in for another module's class kd.scmc.im.business.helper.CloseDateHelper: the date up to which an org's inventory is closed.
package kd.scmc.im.business.helper;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Store;
import kd.bos.standin.Values;

/** A close is a stored row of "im_closedate": the org ("org") closed up to "closedate". */
public class CloseDateHelper {

    /** {"closeDate": the latest close date of the bill's org}, or null when the org has none. */
    public static Map<String, Object> getCloseDateMap(String formId, DynamicObject bill) {
        DynamicObject org = bill.getDynamicObject("org");
        if (org == null) {
            return null;
        }
        Date latest = null;
        for (DynamicObject row : Store.get().rows("im_closedate")) {
            Date date = Values.toDate(row.get("closedate"));
            if (Values.same(row.get("org"), org.getPkValue()) && date != null && (latest == null || date.after(latest))) {
                latest = date;
            }
        }
        if (latest == null) {
            return null;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("closeDate", latest);
        return map;
    }
}
