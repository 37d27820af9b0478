/*
 * Date helpers built on Calendar in the default time zone. They set a date to the first or last
 * millisecond of its day, shift a date by days, find the end of the current week's Sunday, and
 * convert between Date and yyyy-MM-dd text. The two conversion methods share one pattern and log
 * their input. On empty input they either throw a localized business exception or return an empty
 * result, as the flag decides.
 */
package kd.scmc.mobim.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

import org.apache.commons.lang3.StringUtils;

/**
 * 日期工具类
 */
public class DateUtils {

    private static final Log log = LogFactory.getLog(DateUtils.class);

    /**
     * parseShortDate and getDateToString share this pattern, so text that one produces can be read
     * back by the other.
     */
    private static final String FORMAT_SHORT_DATE = "yyyy-MM-dd";

    /**
     * 获取天的结束时间
     * @param date
     * @return
     */
    public static Date getDayEndTime(Date date){
        // A null date passes through as null instead of throwing.
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // This set call keeps year, month and day and sets the time to 23:59:59 but leaves
        // milliseconds unchanged, so the next line sets them.
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH),23,59,59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTime();
    }

    /**
     * 获取天开始时间
     * @param date
     * @return
     */
    public static Date getDayStartTime(Date date){
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // The time is set to midnight here, and milliseconds are cleared separately for the same
        // reason as in getDayEndTime.
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH),0,0,0);
        calendar.set(Calendar.MILLISECOND,0);
        return calendar.getTime();
    }

    /**
     * 获取时间的日期加amount
     * @param date
     * @param amount
     * @return
     */
    public static Date addDay(Date date,int amount){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.add carries across month and year ends, so adding 1 to the 31st of January
        // gives the 1st of February; a negative amount moves backwards.
        calendar.add(Calendar.DATE, amount);
        return calendar.getTime();
    }

    /**
     * 获取本周周日23:59:59
     * @return
     */
    public static Date getSundayEndTime(){
        Calendar cal = Calendar.getInstance();
        // Weeks are taken to start on Monday regardless of the default locale, so the Sunday
        // chosen is the last day of the current week.
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        // The chosen Sunday still has the current time of day, so getDayEndTime then moves it to
        // 23:59:59.999.
        Date date=cal.getTime();
        return getDayEndTime(date);
    }

    /**
     * 日期扩展类，将'yyyy-MM-dd'格式的字符串转换为日期对象
     * @param dateStr
     * @param isThrowEx 入参为空时是否抛出异常
     * @return
     */
    public static Date parseShortDate(String dateStr,boolean isThrowEx) {
        log.info("【DateUtils.parseShortDate】的入参【dateStr】：{}",dateStr);

        // StringUtils.isEmpty treats both null and "" as empty; a string of spaces is not empty
        // and goes on to parsing, where it fails.
        if(StringUtils.isEmpty(dateStr)){
            if(isThrowEx){
                String errMsg = ResManager.loadKDString("【DateUtils.parseShortDate】的入参【dateStr】不能为空，请检查并修改。", "DateUtils_2", "scmc-mobim-form");
                throw new KDBizException(errMsg);
            }else{
                return null;
            }
        }

        // SimpleDateFormat is not thread-safe, so a new instance on each call keeps concurrent
        // callers apart.
        SimpleDateFormat sd = new SimpleDateFormat(FORMAT_SHORT_DATE);
        try {
            // Parsing is lenient by default: text after a leading date is ignored, and
            // out-of-range fields roll over, so month 13 becomes the first month of the next year.
            return sd.parse(dateStr);
        } catch (ParseException e) {
            // The parse error is logged at warn level and replaced by a generic localized message,
            // so the cause appears only in the log.
            log.warn("【DateUtils.parseDate】方法：日期转换错误，错误信息为：{}",e.getMessage());
            String errMsg=ResManager.loadKDString("日期转换错误，请联系管理员处理。", "DateUtils_0", "scmc-mobim-form");
            throw new KDBizException(errMsg);
        }
    }

    /**
     * 日期扩展类，将日期转换平成'yyyy-MM-dd'格式的字符串
     * @param date
     * @param isThrowEx 入参为空时是否抛出异常
     * @return
     */
    public static String getDateToString(Date date,boolean isThrowEx) {
        log.info("【DateUtils.getDateToString】的入参【date】：{}",date);

        if(date==null){
            if(isThrowEx){
                String errMsg = ResManager.loadKDString("【DateUtils.getDateToString】的入参【date】不能为空，请检查并修改。", "DateUtils_1", "scmc-mobim-form");
                throw new KDBizException(errMsg);
            }else{
                // With the flag off, a null date gives an empty string, while parseShortDate gives
                // null.
                return "";
            }
        }

        SimpleDateFormat sd = new SimpleDateFormat(FORMAT_SHORT_DATE);
        return sd.format(date);
    }
}
