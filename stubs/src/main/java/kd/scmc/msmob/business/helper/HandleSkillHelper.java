// Stand-in for another module's class kd.scmc.msmob.business.helper.HandleSkillHelper: finds a scanned bill of an org by its number.
package kd.scmc.msmob.business.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class HandleSkillHelper {

    /** The status of the org's bill of that entity and number; null when there is none. */
    public static String getBillStatus(Object orgId, String billType, String billNo) {
        DynamicObject bill = find(orgId, billType, billNo);
        return bill == null ? null : bill.getString("billstatus");
    }

    /** The id of the org's bill of that entity and number; null when there is none. */
    public static Object getBillId(Object orgId, String billType, String billNo) {
        DynamicObject bill = find(orgId, billType, billNo);
        return bill == null ? null : bill.getPkValue();
    }

    private static DynamicObject find(Object orgId, String billType, String billNo) {
        QFilter filter = new QFilter("billno", "=", billNo).and(new QFilter("org", "=", orgId));
        return BusinessDataServiceHelper.loadSingle(billType, "id,billstatus", filter.toArray());
    }
}
