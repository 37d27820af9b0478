// Stand-in for another module's class kd.bos.ext.scmc.chargeagainst.util.DateUtils: date steps.
package kd.bos.ext.scmc.chargeagainst.util;

import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    /** The same time one calendar day later. */
    public static Date addOneDay(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.DAY_OF_MONTH, 1);
        return c.getTime();
    }
}
