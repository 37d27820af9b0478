// Stand-in for another module's class kd.scmc.im.helper.ShelfLifeDateUtil: shelf-life dates of a material.
package kd.scmc.im.helper;

import java.util.Calendar;
import java.util.Date;

/**
 * A material's "shelflifeunit" and "leadtimeunit" are "day", "month" or "year". Its
 * "calculationforenddate" "1" makes the expiry date the produce date plus the shelf life, "2" one
 * day before that (the last day of use).
 */
public class ShelfLifeDateUtil {

    private static Date add(String unit, int count, Date date) {
        int field;
        if ("day".equals(unit)) {
            field = Calendar.DAY_OF_MONTH;
        } else if ("month".equals(unit)) {
            field = Calendar.MONTH;
        } else if ("year".equals(unit)) {
            field = Calendar.YEAR;
        } else {
            return null;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(field, count);
        return c.getTime();
    }

    /** The date the shelf life away (back when it is negative); null for an unknown unit or no date. */
    public static Date shelflifeDateCal(String unit, int shelfLife, Date date, String calculationForEndDate) {
        Date result = date == null ? null : add(unit, shelfLife, date);
        if (result != null && "2".equals(calculationForEndDate) && shelfLife != 0) {
            result = add("day", shelfLife > 0 ? -1 : 1, result);
        }
        return result;
    }

    /** The expiry date moved on by the allowed overdue time; the date itself for an unknown unit. */
    public static Date getDateOfOverdue(String unit, int count, Date expiryDate) {
        if (expiryDate == null) {
            return null;
        }
        Date result = add(unit, count, expiryDate);
        return result == null ? expiryDate : result;
    }
}
