// Stand-in for another module's class kd.scmc.msmob.business.helper.BotpHelper: keeps the bills that pushes made, for their pages.
package kd.scmc.msmob.business.helper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import kd.bos.dataentity.entity.DynamicObject;

public class BotpHelper {

    private static final Map<String, DynamicObject> PUSHED = new HashMap<>();

    /** Keeps a pushed bill; the key goes to the target page as "pushbill", and from it to its entry pages as "convertResult". */
    public static String keepPushedBill(DynamicObject bill) {
        String key = UUID.randomUUID().toString();
        PUSHED.put(key, bill);
        return key;
    }

    /** The bill a push made, by the key it was kept under; its references are always loaded here. */
    public static DynamicObject getPushBill(String convertResult, boolean loadReferences) {
        return PUSHED.get(convertResult);
    }
}
