// Stand-in for another module's class kd.scmc.im.business.helper.CurrencyHelper: an org's base currency.
package kd.scmc.im.business.helper;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Store;
import kd.bos.standin.Values;

/** A "bos_org" row names its base currency in "basecurrency". */
public class CurrencyHelper {

    /** "baseCurrencyID": the org's base currency id; null when the org names none. */
    public static Map<String, Long> getCurrencyAndExRateTable(Long orgId) {
        DynamicObject org = Store.get().find("bos_org", orgId);
        Object currency = org == null ? null : Values.plain(org.get("basecurrency"));
        if (Values.isEmptyId(currency)) {
            return null;
        }
        Map<String, Long> out = new HashMap<>();
        out.put("baseCurrencyID", Values.toLong(currency));
        return out;
    }
}
