// Stand-in for another module's class kd.scmc.msmob.common.utils.DateUtils: day bounds and ranges.
package kd.scmc.msmob.common.utils;

import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    /** The last millisecond of the day. */
    public static Date getDayEndTime(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(getDayStartTime(date));
        c.add(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MILLISECOND, -1);
        return c.getTime();
    }

    /** The start of the day. */
    public static Date getDayStartTime(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /** The start of the day three months before the given one. */
    public static Date getStartTimeOfPastThreeMonths(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(getDayStartTime(date));
        c.add(Calendar.MONTH, -3);
        return c.getTime();
    }

    /** The date as text: "yyyy-MM-dd", with " HH:mm:ss" where the time is asked for. */
    public static String getDateToString(Date date, boolean withTime) {
        return new java.text.SimpleDateFormat(withTime ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").format(date);
    }
}
