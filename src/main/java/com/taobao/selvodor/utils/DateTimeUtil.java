/*
 * Static helpers convert between epoch values, Date objects and formatted strings. Most of them
 * build a new SimpleDateFormat on each call, so no formatter state is shared between calls or
 * threads. Parsing failures are handled in two ways: stringToDate and the compare methods catch
 * and print ParseException, while string2Date uses a ParsePosition and returns null. Several entry
 * points pick a pattern from the input's length before parsing. The time unit differs per method:
 * some formatters take seconds and multiply by 1000, others take milliseconds, and date2String
 * guesses the unit from the size of the value.
 */
package com.taobao.selvodor.utils;

import android.text.TextUtils;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.zip.DataFormatException;

public class DateTimeUtil {


    public static final String FORMAT_YEAR_MONTH_DAY = "yyyy年MM月dd日";
    public static final String FORMAT_YEAR_MONTH_DAYS = "yyyyMMdd";
    public static final String FORMAT_YEAR_MONTH_DAY_CH = "yyyy-MM-dd";
    /**
     * A single M prints the month without zero padding, so the third month gives 3 rather than 03,
     * while the day stays two digits.
     */
    public static final String FORMAT_YEAR_MONTH_DAY_CH_ONE = "yyyy-M-dd";
    public static final String FORMAT_HOUR_MINUTE = "HH:mm";
    public static final String FORMAT_HOUR_MINUTE_SECOND = "HH:mm:ss";
    public static final String FORMAT_YEAR_MONTH_DAY_HOUR = "yyyy-MM-dd HH:mm";
    public static final String FORMAT_MONTH_DAY_HOUR = "MM月dd日 HH:mm";
    public static final String FORMAT_YEAR_MONTH_DAY_HOUR2 = "yyyyMMdd_HHmm";
    public static final String FORMAT_YEAR_MONTH_DAY_HOUR_PO = "yyyy.MM.dd HH:mm";
    /**
     * The plus sign and its spaces are copied as literal text, and SSS appends the three-digit
     * milliseconds.
     */
    public static final String LOG_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss + SSS";

    /**
     * 将毫秒转换成时间，并加前缀
     *
     * @param ms     毫秒数
     * @param format 时间格式
     */
    public static String PmOrAm(long ms, String format) {

        StringBuilder sb = new StringBuilder();
        // longToDate formats and re-parses with the pattern, so fields the pattern lacks are
        // dropped before the hour is inspected.
        Date date2 = longToDate(ms, format);
        // Hours 12 to 23 get the afternoon prefix, but only 13 to 23 are shifted back by 12, so
        // noon stays 12 and midnight keeps hour 0.
        if (date2.getHours() >= 12) {
            sb.append("下午 ");
            if (date2.getHours() > 12)
                date2.setHours(date2.getHours() - 12);
        } else
            sb.append("上午 ");
        String timeString = dateToString(date2, format);
        // Keeps everything from the first space on, including that space, so the format must
        // contain a space or substring(-1) throws; e.g. 14:30 with yyyy-MM-dd HH:mm gives "下午
        // 02:30" with two spaces.
        sb.append(timeString.substring(timeString.indexOf(" ")));

        return sb.toString();
    }

    public static String PmOrAm24(long ms, String format) {

        StringBuilder sb = new StringBuilder();
        // Same prefix rule as PmOrAm, but the hour stays in 24-hour form, so 14:30 gives 下午
        // followed by 14:30.
        Date date = longToDate(ms, format);
        if (date.getHours() >= 12) {
            sb.append("下午 ");
        } else
            sb.append("上午 ");
        String timeString = dateToString(date, format);
        // The format needs a space here for the same reason as in PmOrAm.
        sb.append(timeString.substring(timeString.indexOf(" ")));

        return sb.toString();
    }

    /**
     * 得到字符串的ASCLL码值相加之和
     *
     * @param str 字符串
     * @return 各字符码值之和
     */
    public static long StringToASCII(String str) {
        long result = 0;
        char[] c = str.toCharArray();
        // Adds the UTF-16 code units, so "AB" gives 65 + 66 = 131 and an empty string gives 0; a
        // null string throws.
        for (int i = 0; i < c.length; i++) {
            result = result + c[i];
        }
        return result;
    }

    /**
     * 把12小时制改为24小时制的时间转换
     */
    public static String Time12To24(String time) {
        String beijingtime = null;
        try {
            // The Chinese morning and afternoon markers become AM and PM, so the checks below only
            // need to find a letter before M.
            time = replaceHanzi(time);

            // Only the text after the last "--" is kept; input without "--" passes through whole.
            time = time.split("--")[time.split("--").length - 1];
            // The hour is everything before the first colon, so the marker must come after the
            // time; "PM3:05" yields a non-numeric hour and ends in the catch.
            String timeHour = time.substring(0, time.indexOf(":"));
            // The letter just before the first M decides the half of the day, and 12 AM becomes
            // 00.
            if ((time.charAt(time.toUpperCase().indexOf("M") - 1) + "").equalsIgnoreCase("a") && timeHour.equals("12"))
                timeHour = "00";
            // Afternoon hours other than 12 get 12 added, e.g. "3:05PM" gives hour 15.
            if ((time.charAt(time.toUpperCase().indexOf("M") - 1) + "").equalsIgnoreCase("p") && !timeHour.equals("12"))
                timeHour = (Integer.valueOf(timeHour) + 12) + "";
            timeHour = (time.charAt(time.toUpperCase().indexOf("M") - 1) + "").equalsIgnoreCase("p") && timeHour.equals("12") ? (Integer.valueOf(timeHour)) + "" : timeHour;
            // Appends the text from the first colon up to just before the marker letter, so
            // "3:05PM" becomes "15:05" and "12:30AM" becomes "00:30"; a space before the marker
            // stays in the result.
            beijingtime = timeHour + time.substring(time.toUpperCase().indexOf(":"), time.toUpperCase().indexOf("M") - 1);

        } catch (Exception e) {
            // Any failure, such as no colon or no M in the text, is printed and leaves the result
            // null.
            e.printStackTrace();
        }
        return beijingtime;
    }

    /**
     * 把24小时制改为12小时制的时间转换
     */
    public static String Time24To12(String time) {
        // The fixed English locale keeps the marker as AM or PM whatever the device language is.
        return time24To12(time, Locale.ENGLISH);
    }

    /**
     * 把HH:mm格式的24小时制时间转为hh:mm a格式，时间不合法时返回null
     */
    public static String time24To12(String time, Locale locale) {
        DateFormat format24 = new SimpleDateFormat("HH:mm");
        DateFormat format12 = new SimpleDateFormat("hh:mm a", locale);
        try {
            String[] parts = time.split(":");
            // The hour must be 0-23 and the minute 0-59 before parsing, because the lenient parser
            // would otherwise roll a value such as 25:00 into the next day; e.g. "13:05" gives
            // "01:05 PM".
            if (Integer.parseInt(parts[0]) >= 0 && Integer.parseInt(parts[0]) <= 23
                    && Integer.parseInt(parts[1]) >= 0 && Integer.parseInt(parts[1]) <= 59) {
                return format12.format(format24.parse(time));
            }
        } catch (Exception e) {
        }
        // A null input, a missing colon, non-numeric parts or out-of-range values all end here
        // with null.
        return null;
    }

    public static String replaceHanzi(String time) {
        // Null or empty input is returned unchanged.
        if (!TextUtils.isEmpty(time))
            time = time.replace("上午", "AM");
        if (!TextUtils.isEmpty(time))
            time = time.replace("下午", "PM");
        return time;
    }

    /**
     * 获得当前时间，并规定显示格式
     *
     * @param time 时间格式
     */
    public static String getDateTime(String time) {
        // Formats the current moment in the device's default locale, so any month or weekday names
        // follow the device language.
        DateFormat dateFormat = new SimpleDateFormat(time,
                Locale.getDefault());
        return dateFormat.format(new Date());
    }

    /**
     * 将时间long转换为String
     */
    public static String longToString(long currentTime, String formatType) { //将时间转化成时间字符串
        return dateToString(longToDate(currentTime, formatType), formatType);
    }

    /**
     * 将时间字符串转换为long类型的毫秒数
     *
     * @param strTime    类型String
     * @param formatType 时间格式
     * @return 毫秒数，解析失败时为0
     */
    public static long stringToLong(String strTime, String formatType) { //将时间字符串转化为毫秒数
        Date date = stringToDate(strTime, formatType);
        if (date == null) {
            return 0;
        } else {
            return dateToLong(date);
        }
    }

    /**
     * 将字符串转为时间类型
     *
     * @param strTime    类型String
     * @param formatType 时间格式
     * @return 解析失败时为null
     */
    public static Date stringToDate(String strTime, String formatType) {
        // A new lenient formatter in the default locale is built on each call; a ParseException is
        // printed and null is returned.
        SimpleDateFormat formatter = new SimpleDateFormat(formatType);
        Date date = null;
        try {
            date = formatter.parse(strTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * 将long时间格式转换为时间格式
     *
     * @param currentTime 类型Long
     */
    public static Date longToDate(long currentTime, String formatType) {
        // Formats and then re-parses with the same pattern, which drops whatever the pattern
        // omits; e.g. with HH:mm the seconds, milliseconds and calendar date are lost and the
        // parser's defaults fill them. Returns null if the formatted text cannot be parsed back.
        return stringToDate(dateToString(new Date(currentTime), formatType), formatType);
    }

    /**
     * 将时间格式转为string
     *
     * @param formatType 时间格式
     */
    public static String dateToString(Date data, String formatType) {

        return new SimpleDateFormat(formatType).format(data);
    }

    /**
     * 将时间格式转成long
     */
    public static long dateToLong(Date date) {
        return date.getTime();
    }

    /**
     * string转毫秒值
     *
     * @param date 时间字符串
     * @return 毫秒数，解析失败时为0
     */
    public static long string2Time(String date) {
        Date d = null;
        // Picks the pattern by length: 10 characters as yyyy-MM-dd, 16 as yyyy-MM-dd HH:mm, and
        // anything else with seconds. string2Date returns null on failure instead of throwing, and
        // the check below turns that into 0.
        switch (date.length()) {
            case 10:
                d = string2Date(date, FORMAT_YEAR_MONTH_DAY_CH);
                break;
            case 16:
                d = string2Date(date, FORMAT_YEAR_MONTH_DAY_HOUR);
                break;
            default:
                d = string2Date(date, "yyyy-MM-dd HH:mm:ss");
        }
        if (d == null) {
            return 0;
        } else {
            return d.getTime();
        }

    }

    /**
     * 获得当前的时间
     *
     * @param format 格式
     */
    public static String getNowString(String format) {
        @SuppressWarnings("deprecation")
        Timestamp time = new Timestamp(System.currentTimeMillis());
        // Timestamp is a Date subclass, so the formatter accepts it directly; Locale.CHINA fixes
        // the language of any text fields.
        SimpleDateFormat df = new SimpleDateFormat(format, Locale.CHINA);//设置日期格式
        return df.format(time);
    }

    /**
     * int类型转string类型的时间
     *
     * @param time 秒数
     */
    public static String time2String(int time) {
        // The 1000L literal makes the multiplication long; in int arithmetic any value above
        // 2147483 seconds would overflow.
        @SuppressWarnings("deprecation")
        Timestamp timeStamp = new Timestamp(time * 1000L);
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);//设置日期格式
        return df.format(timeStamp);
    }


    /**
     * long类型转string类型的时间
     *
     * @param time 时间戳
     */
    public static String time2YearString(Long time) {

        // time is a Long, so it is unboxed and multiplied as a long and a null argument throws on
        // unboxing; the value is read as seconds.
        @SuppressWarnings("deprecation")
        Timestamp timeStamp = new Timestamp(time * 1000);
        SimpleDateFormat df = new SimpleDateFormat(FORMAT_YEAR_MONTH_DAY_HOUR, Locale.CHINA);//设置日期格式
        return df.format(timeStamp);
    }


    /**
     * int类型转string类型的时间
     *
     * @param time 秒数
     */
    public static String day2StringShort(int time) {
        // The input is in seconds and is widened to long before multiplying, as in time2String.
        @SuppressWarnings("deprecation")
        Timestamp timeStamp = new Timestamp(time * 1000L);
        SimpleDateFormat df = new SimpleDateFormat("MM-dd", Locale.CHINA);//设置日期格式
        return df.format(timeStamp);
    }

    /**
     * int类型转string类型的时间
     *
     * @param time 秒数
     */
    public static String time2StringShort(int time) {
        @SuppressWarnings("deprecation")
        Timestamp timeStamp = new Timestamp(time * 1000L);
        SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);//设置日期格式
        return df.format(timeStamp);
    }

    /**
     * Long类型转string类型的时间
     *
     * @param time 毫秒数
     */
    public static String time2StringShort(Long time) {
        // Unlike the int overload, this value is already in milliseconds and is used as it is.
        Timestamp timeStamp = new Timestamp(time);
        SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);//设置日期格式
        return df.format(timeStamp);
    }

    /**
     * Long类型转string类型的时间
     *
     * @param time 毫秒数
     */
    public static String time2StringChina(Long time) {
        // The input is in milliseconds, and the month and day are shown with Chinese unit
        // characters.
        @SuppressWarnings("deprecation")
        Timestamp timeStamp = new Timestamp(time);
        SimpleDateFormat df = new SimpleDateFormat("MM月dd日 HH:mm", Locale.CHINA);//设置日期格式
        return df.format(timeStamp);
    }

    /**
     * Long类型转string类型的时间
     *
     * @param time 毫秒数
     */
    public static String time2StringChinaDate(Long time) {
        @SuppressWarnings("deprecation")
        Timestamp timeStamp = new Timestamp(time);
        SimpleDateFormat df = new SimpleDateFormat("MM月dd日", Locale.CHINA);//设置日期格式
        return df.format(timeStamp);
    }


    /**
     * 判断时间在现在时间之前
     *
     * @param date1      时间字符串
     * @param dateFormat 时间格式
     */
    public static boolean compareBeforeCurrentDate(String date1, String dateFormat) {
        Date date2 = new Date();
        boolean flag = false;
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        try {
            // The test is strictly before, so a time equal to now gives false, and a parse failure
            // also gives false.
            Date dt1 = sdf.parse(date1);
            if (dt1.before(date2)) {
                flag = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 判断时间date1在date2之前
     *
     * @param date1      时间字符串
     * @param date2      时间字符串
     * @param dateFormat 时间格式
     */
    public static boolean compare(String date1, String date2, String dateFormat) {
        boolean flag = false;
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        try {
            Date dt1 = sdf.parse(date1);
            Date dt2 = sdf.parse(date2);
            // Equal times give false; if either string fails to parse, the ParseException is
            // printed and false is returned.
            if (dt1.before(dt2)) {
                flag = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return flag;
    }


    /**
     * 将时间格式为String 的str1转化为formatType格式
     *
     * @param str1       yyyy-MM-dd格式的时间字符串
     * @param formatType 目标格式
     */
    public static String strToDate(String str1, String formatType) {
        // Null or empty input returns null without parsing.
        if (TextUtils.isEmpty(str1)) {
            return null;
        }
        // The input is always read as yyyy-MM-dd and only the output pattern comes from the
        // caller; e.g. with yyyyMMdd the dashes disappear.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date date;
        try {
            date = formatter.parse(str1);
            if (date == null) {
                return null;
            }
            formatter = new SimpleDateFormat(formatType);
            return formatter.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String changeDateToLong(String str) {
        // Removes the Chinese year, month and day characters and all dashes, so text in the
        // yyyy年MM月dd日 pattern becomes digits in yyyyMMdd order.
        String newTimeFormat = str.replace("年", "-").replace("月", "-").replace("日", "").replace("-", "");
        return newTimeFormat;
    }

    public static long changeStringToLong(String str) {
        String newTimeFormat = str.replace("年", "-").replace("月", "-").replace("日", "").replace("-", "");
        // Long.parseLong throws NumberFormatException if anything but digits is left, such as
        // spaces or a time part.
        return Long.parseLong(newTimeFormat);
    }

    public static long changeStringDateToLong(String str) {
        // Turns yyyy-MM-dd text into a yyyyMMdd number, which sorts in the same order as the
        // dates.
        String newTimeFormat = str.replace("-", "");
        return Long.parseLong(newTimeFormat);
    }


    public static Date string2Date(String dateStr, String format) {

        if (dateStr == null) return null;
        // With a ParsePosition, parse returns null on failure instead of throwing, and it stops at
        // the end of the match without checking the trailing text.
        ParsePosition pos = new ParsePosition(0);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);

        Date d = simpleDateFormat.parse(dateStr, pos);
        return d;

    }

    public static Calendar string2Calendar(String date) {
        Date d = null;
        // Unlisted lengths and parse failures leave d null, and the Calendar then keeps the
        // current time.
        switch (date.length()) {
            case 5:
                // A bare HH:mm leaves the date fields at the parser's defaults.
                d = string2Date(date, FORMAT_HOUR_MINUTE);
                break;
            case 10:
                // The appended time is not read, because the pattern stops after the day and
                // trailing text is not checked; the result is midnight at the start of that day.
                d = string2Date(date + " 00:00", FORMAT_YEAR_MONTH_DAY_CH);
                break;
            case 16:
                d = string2Date(date, FORMAT_YEAR_MONTH_DAY_HOUR);
                break;
        }
        Calendar c = Calendar.getInstance();
        if (d != null) {
            c.setTime(d);
        }

        return c;
    }

    public static String string2String(String date, String format) {
        Date d = null;
        // Only lengths 5, 10 and 16 are accepted; any other length returns null.
        switch (date.length()) {
            case 5:
                d = string2Date(date, FORMAT_HOUR_MINUTE);
                break;
            case 10:
                d = string2Date(date, FORMAT_YEAR_MONTH_DAY_CH);
                break;
            case 16:
                d = string2Date(date, FORMAT_YEAR_MONTH_DAY_HOUR);
                break;
            default:
                return null;
        }
        // time2Year expects seconds
        return time2Year(d.getTime() / 1000);
    }

    public static int getDateByTime(String date, String format) {

        // Returns the day of the month, 1 to 31, through the deprecated Date getter.
        return string2Date(date, format).getDate();
    }

    public static String getWeekByTime(String date, String format) {

        // Date.getDay counts Sunday as 0, which matches case 0 in getWeekFormat.
        return getWeekFormat(string2Date(date, format).getDay());
    }

    public static String getWeekFormat(int m) {
        String weekDay = "";
        // m % 7 keeps a negative input negative, and such values match no case and give the empty
        // string; e.g. 8 gives 一 and -1 gives an empty string.
        int day = m % 7; // 取0～6
        switch (day) {
            case 0:
                weekDay = "日";
                break;
            case 1:
                weekDay = "一";
                break;
            case 2:
                weekDay = "二";
                break;
            case 3:
                weekDay = "三";
                break;
            case 4:
                weekDay = "四";
                break;
            case 5:
                weekDay = "五";
                break;
            case 6:
                weekDay = "六";
                break;
        }
        return weekDay;
    }

    //将时间戳转化成yyyy-MM-dd格式
    public static String date2String(Long timeStamp) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);//设置日期格式
        // Values above the threshold are read as milliseconds, and all others as seconds scaled by
        // 1000, so the same method accepts both units.
        if (timeStamp > 1400000000000L) {
            return df.format(new Timestamp(timeStamp));
        } else {
            return df.format(new Timestamp(timeStamp * 1000));
        }
    }

    //把 long类型的年月日时间转化成年月日的string

    public static String time2YearChina(Long time) {
        // The input is in seconds and is multiplied by 1000 as a long because time is a Long.
        @SuppressWarnings("deprecation")
        Timestamp timeStamp = new Timestamp(time * 1000);
        SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);//设置日期格式
        return df.format(timeStamp);
    }

    //按照年月日的格式
    public static String time2Year(Long time) {
        // The input is in seconds; string2String divides milliseconds by 1000 before calling this.
        @SuppressWarnings("deprecation")
        Timestamp timeStamp = new Timestamp(time * 1000L);
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);//设置日期格式
        return df.format(timeStamp);
    }

    /**
     * 时间字符串转为MM-dd HH:mm格式
     *
     * @param time 时间字符串
     */
    public static String time4List(String time) {
        // string2Time returns a primitive long, so the call boxes it and binds to the Long
        // millisecond overload rather than the int seconds one; a parse failure gives 0, which
        // formats the epoch instant in the local zone.
        return time2StringShort(string2Time(time));
    }

    /**
     * 时间字符串转为MM月dd日 HH:mm格式
     *
     * @param time 时间字符串
     */
    public static String time4Detail(String time) {
        // Same path as time4List, but with the Chinese month-and-day pattern.
        return time2StringChina(string2Time(time));
    }

    /**
     * long类型转string类型的时间
     *
     * @param time 时间戳
     */
    public static String getDateTimeStr(long time) {
        long timeMillis = System.currentTimeMillis();
        // Elapsed whole seconds; a future time makes this zero or negative and gives 刚刚.
        long seconds = TimeUnit.MILLISECONDS.toSeconds(timeMillis - time);
        if (seconds <= 0) {
            return "刚刚";
        } else if (seconds < 60) {
            return String.format("%s秒钟前", seconds);
        } else if (seconds < 3600) {
            // Integer division truncates, e.g. 125 s gives 2分钟前.
            return String.format("%s分钟前", seconds / 60);
        } else if (seconds < 3600 * 24) {
            // 7199 s likewise truncates to 1小时前.
            return String.format("%s小时前", seconds / 3600);
        } else if (seconds < 3600 * 24 * 7) {
            return String.format("%s天前", seconds / (3600 * 24));
        } else {
            // After seven days the millisecond value is converted to seconds, because
            // time2YearString multiplies by 1000 again.
            return time2YearString(TimeUnit.MILLISECONDS.toSeconds(time));
        }
    }

    public static String formatDateString(Date date) throws DataFormatException {
        // A null date gives null instead of the exception that format would throw.
        if (date != null) {
            SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_YEAR_MONTH_DAY_HOUR);
            String dateString = sdf.format(date);
            return dateString;
        } else {
            return null;
        }

    }

    public static String getSpecifiedDayBefore(String specifiedDay, int days, String format) {
        Calendar c = Calendar.getInstance();
        Date date = null;
        try {
            date = new SimpleDateFormat(format).parse(specifiedDay);
            c.setTime(date);
            int day = c.get(Calendar.DATE);
            // Calendar is lenient by default, so a day below 1 rolls back into earlier months;
            // e.g. the 1st minus 1 gives the last day of the previous month, and a negative days
            // value moves forward.
            c.set(Calendar.DATE, day - days);

            String dayBefore = new SimpleDateFormat(format).format(c.getTime());
            return dayBefore;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Reached only when specifiedDay does not match format.
        return null;
    }

    /***
     * 返回一个time0:time1的格式
     */
    public static String formatToTimeString(long time0, long time1) {
        // Each part gets a leading zero below 10, e.g. (5, 7) gives "05:07" and (12, 30) gives
        // "12:30"; larger values are not cut.
        StringBuffer sb = new StringBuffer(5);
        if (time0 < 10)
            sb.append(0);
        sb.append(time0).append(':');
        if (time1 < 10)
            sb.append(0);
        sb.append(time1);
        return sb.toString();
    }

    public static long formatToTimestamp(int year, int month, int day, int hourOfDay, int minute, int second) {
        Calendar c = Calendar.getInstance(Locale.CHINA);
        // month is 0-based as in Calendar, e.g. 0 for January. The milliseconds keep their current
        // value but are lost in the division to seconds. Locale.CHINA affects only calendar rules
        // such as the first day of the week, and the time zone stays the default.
        c.set(year, month, day, hourOfDay, minute, second);
        return c.getTimeInMillis() / 1000L;
    }

    public static String sendDateFormat(long dateMillis, long currentDateMillis) {
        String dateFormat = "";
        Calendar curcalendar = Calendar.getInstance();
        SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        SimpleDateFormat monthFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        SimpleDateFormat dayFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);
        // Both instants are split into fields in the default time zone, so the comparison works on
        // local calendar days.
        curcalendar.setTimeInMillis(dateMillis);
        int date_year = curcalendar.get(Calendar.YEAR);
        int date_month = curcalendar.get(Calendar.MONTH);
        int date_day = curcalendar.get(Calendar.DAY_OF_MONTH);
        int date_hour = curcalendar.get(Calendar.HOUR_OF_DAY);
        int date_mins = curcalendar.get(Calendar.MINUTE);
        int date_seconds = curcalendar.get(Calendar.SECOND);
        Calendar current_calendar = Calendar.getInstance();
        current_calendar.setTimeInMillis(currentDateMillis);
        int current_year = current_calendar.get(Calendar.YEAR);
        int current_month = current_calendar.get(Calendar.MONTH);
        int current_day = current_calendar.get(Calendar.DAY_OF_MONTH);
        int current_hour = current_calendar.get(Calendar.HOUR_OF_DAY);
        int current_mins = current_calendar.get(Calendar.MINUTE);
        int current_seconds = current_calendar.get(Calendar.SECOND);
        if (current_year - date_year == 0) {
            if (current_month - date_month == 0 && current_day - date_day == 0) {
                // Minutes between the two clock readings, ignoring seconds; e.g. 09:15 to 10:20 is
                // 65 and shows 今天09:15.
                int diffMinutes = (current_hour - date_hour) * 60 + (current_mins - date_mins);
                // A one-minute difference counts only if the seconds have not gone back. E.g.
                // 12:00:50 to 12:01:10 is 20 s and shows "刚刚". A future time (diffMinutes <= 0)
                // also shows "刚刚".
                if (diffMinutes > 0 && (diffMinutes != 1 || (diffMinutes == 1 && current_seconds >= date_seconds))) {
                    if (diffMinutes < 60) {
                        dateFormat = diffMinutes + "分钟前";
                    } else {
                        dateFormat = "今天" + dayFormat.format(dateMillis);
                    }
                } else {
                    dateFormat = "刚刚";
                }
            } else if (current_month - date_month == 0 && current_day - date_day == 1) {
                // Yesterday is recognised only within the same month, so a time on the last day of
                // one month seen on the 1st of the next month takes the MM-dd HH:mm branch.
                dateFormat = "昨天" + dayFormat.format(dateMillis);
            } else {
                dateFormat = monthFormat.format(dateMillis);
            }
        } else {
            // A different year always shows the full date; the seconds read above matter only in
            // the one-minute case.
            dateFormat = yearFormat.format(dateMillis);
        }

        return dateFormat;

    }

    /**
     * 属于今天返回true
     *
     * @param timeStamp 时间戳
     */
    public static boolean isToday(Long timeStamp) {
        // Compares yyyy-MM-dd strings, so true means both instants fall on the same local day;
        // timeStamp may be seconds or milliseconds, as date2String decides.
        if (date2String(timeStamp).contentEquals(date2String(System.currentTimeMillis()))) {
            return true;
        } else {
            return false;
        }
    }
}
