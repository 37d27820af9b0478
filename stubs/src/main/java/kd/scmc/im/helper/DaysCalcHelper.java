// Stand-in for another module's class kd.scmc.im.helper.DaysCalcHelper: days between dates.
package kd.scmc.im.helper;

import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Date;

public class DaysCalcHelper {

    /** The calendar days from the first date to the second, as days fall in the given zone. */
    public static int differentDays(Date from, Date to, ZoneId zone) {
        return (int) ChronoUnit.DAYS.between(from.toInstant().atZone(zone).toLocalDate(), to.toInstant().atZone(zone).toLocalDate());
    }
}
