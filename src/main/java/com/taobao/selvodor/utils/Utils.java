/*
 * Static helpers for an Android app: a Bundle debug string, price strings in fen converted to
 * yuan, date and time strings built with Locale.CHINA patterns, saving a Bitmap as a JPEG, checks
 * on running tasks and processes, and opening a browser. Most date helpers rely on the
 * one-argument parseDateStringToDate, which reads "yyyy-MM-dd HH:mm:ss" and returns epoch Date(0)
 * on failure. parseLongDateToString and parseLongTimeToMessageTime pick their pattern from
 * getDayDiffFromToday. The only shared state is the static result field, which postDateFormat
 * writes on every call.
 */
package com.taobao.selvodor.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.alibaba.wireless.security.aopsdk.replace.android.view.Display;
import com.taobao.selvodor.GlobalConfig;
import com.taobao.diandian.util.NetWork;
import com.taobao.mobile.dipei.util.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class Utils {
    /**
     * Holds the string most recently built by postDateFormat; all callers share it, and each call
     * overwrites it before returning it.
     */
    static String result;

    /**
     * Builds "bundle:[a=1,b=2]" for a bundle holding a=1 and b=2; a null or empty bundle gives
     * "bundle:[]".
     */
    public static String bundleToString(Bundle extras) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("bundle:[");
        if (extras != null) {
            Set<String> keySet = extras.keySet();
            if (keySet != null) {
                for (String key : keySet) {
                    buffer.append(key).append("=").append(extras.get(key)).append(",");
                }
                // Each entry ends with a comma, so the last comma is the trailing one and is
                // removed; with no entries lastIndexOf finds none and returns -1.
                int lastIndex = buffer.lastIndexOf(",");
                if (lastIndex >= 0 && lastIndex < buffer.length()) {
                    buffer.deleteCharAt(lastIndex);
                }
            }
        }
        buffer.append("]");
        return buffer.toString();
    }

    /**
     * Compares the strings numerically, so "1.50" and "1.5" give 0. A null or unparseable side
     * also gives 0, the same answer as an equal pair.
     */
    public static int comparePriceStr(String leftParam, String rightParam) {
        int comparison = 0;
        try {
            double left = Double.valueOf(leftParam).doubleValue();
            double right = Double.valueOf(rightParam).doubleValue();
            if (left > right) {
                comparison = 1;
            } else if (left < right) {
                comparison = -1;
            }
        } catch (Exception e) {
        }
        return comparison;
    }

    /**
     * shiftBit counts from 1: containBit(5, 3) builds base 1<<2 = 4, and 5 & 4 == 4 gives true.
     */
    public static boolean containBit(long value, int shiftBit) {
        long base = 1L << (shiftBit - 1);
        if ((value & base) == base) {
            return true;
        }
        return false;
    }

    public static void dumpBitmap(Context context, Bitmap bitmap) throws Throwable {
        if (bitmap != null && context != null) {
            // Writes into the shared public Pictures directory, naming the file after the current
            // time in milliseconds.
            File storageRoot = com.alibaba.wireless.security.aopsdk.replace.android.os.Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            if (storageRoot != null) {
                File shotFile = new File(storageRoot, System.currentTimeMillis() + ".jpg");
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(shotFile);
                    // Quality 90 of 100; the stream is closed here, and the finally block closes
                    // it again, ignoring errors, in case compress or flush threw first.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    out.flush();
                    out.close();
                    Toast.makeText(context, "Jpg file saved in " + shotFile.getPath(), Toast.LENGTH_LONG).show();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }
        }
    }

    public static void dumpBitmapDrawable(Context context, BitmapDrawable bitmapDrawable) throws Throwable {
        if (bitmapDrawable != null) {
            dumpBitmap(context, bitmapDrawable.getBitmap());
        }
    }

    /**
     * Only the date part is returned, in yyyy-MM-dd form, with no time of day.
     */
    public static String getCurrentDateTime() {
        return parseDateToString(new Date(), "yyyy-MM-dd");
    }

    /**
     * Returns Unix seconds for local midnight of the given "yyyy-MM-dd HH:mm:ss" string. The
     * pattern has no millisecond field, so only hours, minutes and seconds need zeroing.
     */
    public static long getCurrentStartDate(String date) {
        Date dateNotescurrent = parseDateStringToDate(date);
        dateNotescurrent.setHours(0);
        dateNotescurrent.setMinutes(0);
        dateNotescurrent.setSeconds(0);
        return dateNotescurrent.getTime() / 1000;
    }

    /**
     * Measures from 23:59:59 today, not from now, and takes the absolute gap. An 08:00 today gives
     * about 16 hours, so true; 10:00 yesterday gives about 38 hours, so false; noon tomorrow gives
     * about 12 hours, so true.
     */
    public static boolean getDayDiffFromToday(Date date) {
        boolean withinOneDay = false;
        if (date == null) {
            return false;
        }
        Date today = new Date();
        today.setHours(23);
        today.setMinutes(59);
        today.setSeconds(59);
        long value = today.getTime() - date.getTime();
        if (value < 0) {
            value = date.getTime() - today.getTime();
        }
        // 86400000 ms = one day
        if (value / 86400000L == 0) {
            withinOneDay = true;
        }
        return withinOneDay;
    }

    /**
     * Falls back to "m" when the configured environment value is null or empty.
     */
    public static String getENV() {
        String env = GlobalConfig.APP_ENVIRONMENT.placeholder;
        if (TextUtils.isEmpty(env)) {
            return "m";
        }
        return env;
    }

    public static long getLocalTime() {
        Calendar ca = Calendar.getInstance();
        // Milliseconds since local midnight, with milliseconds dropped, so 01:02:03 gives
        // 3,723,000.
        return ((((((long) ca.get(Calendar.HOUR_OF_DAY)) * 60) * 60) * 1000) + ((((long) ca.get(Calendar.MINUTE)) * 60) * 1000)) + (((long) ca.get(Calendar.SECOND)) * 1000);
    }

    /**
     * The result is midnight, maxDay days from today.
     */
    public static Calendar getMaxCalendar(int maxDay) {
        Calendar calendar = Calendar.getInstance();
        // Adding to DAY_OF_MONTH carries over month and year ends, so three days after January 30
        // is February 2.
        calendar.add(Calendar.DAY_OF_MONTH, maxDay);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * Rounds up to whole yuan: "150" gives 1 + 1 = 2, "200" gives 2. A null or unparseable string
     * leaves m_fen at 0, so the catch returns 0.
     */
    public static long getPriceToYuanFromFen(String fen) {
        long m_fen = 0;
        try {
            m_fen = Long.valueOf(fen).longValue();
            if (m_fen % 100 != 0) {
                return (m_fen / 100) + 1;
            }
            return m_fen / 100;
        } catch (Exception e) {
            return m_fen;
        }
    }

    /**
     * Routes through the string overload so both share the same rounding.
     */
    public static long getPriceToYuanFromFen(long price) {
        return getPriceToYuanFromFen(String.valueOf(price));
    }

    /**
     * Keeps the fraction: "150" gives 1.5; a null or unparseable string gives 0.0.
     */
    public static double getPriceToYuanFromFenDouble(String fen) {
        double mPrice = 0.0d;
        try {
            mPrice = Double.valueOf(fen).doubleValue() / 100.0d;
        } catch (Exception e) {
        }
        return mPrice;
    }

    /**
     * Fills a new DisplayMetrics from the default display of the window service on GlobalConfig's
     * application.
     */
    public static DisplayMetrics getScreenSize() throws Throwable {
        DisplayMetrics dm = new DisplayMetrics();
        Display.getMetrics(((WindowManager) GlobalConfig.getApplication().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(), dm);
        return dm;
    }

    /**
     * Scans up to 100 running tasks and returns the class of the first top activity in this app's
     * package, or "" when none matches.
     */
    public static String getTopActivity(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningTaskInfo info : am.getRunningTasks(100)) {
            if (info.topActivity.getPackageName().equals(context.getPackageName())) {
                return info.topActivity.getClassName();
            }
        }
        return "";
    }

    public static int[] getViewSize(View view) {
        // Width is fixed to Constants.screen_width and height is left free.
        view.measure(View.MeasureSpec.makeMeasureSpec(Constants.screen_width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // These are the measured sizes from the call above, known before any layout pass.
        return new int[]{view.getMeasuredWidth(), view.getMeasuredHeight()};
    }

    /**
     * year 10 with current year Y gives {Y-10, Y}.
     */
    public static int[] getYearRange(int year) {
        Calendar c = Calendar.getInstance();
        int cur_year = c.get(Calendar.YEAR);
        // year 10 with current year Y gives {Y-10, Y}.
        return new int[]{cur_year - year, cur_year};
    }

    /**
     * Finds the first process with the given name; if it is found, the result is whether any task
     * shows one of this app's activities on top, otherwise false.
     */
    public static boolean isAppAlive(Context context, String processName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = activityManager.getRunningAppProcesses();
        for (int i = 0; i < processInfos.size(); i++) {
            if (processInfos.get(i).processName.equals(processName)) {
                if (isTaskHaveActivity(context)) {
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Returns true when the path exists; an exception thrown by the check also falls through to
     * true.
     */
    public static boolean isFileExit(String path) {
        if (path == null) {
            return false;
        }
        try {
            if (!new File(path).exists()) {
                return false;
            }
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * Looks only at the single most recent task; true when its top activity belongs to another
     * package, false when it belongs to this app or the list is empty.
     */
    public static boolean isFrontDesk(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(1);
        if (!runningTasks.isEmpty()) {
            if (!runningTasks.get(0).topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the toast only when NetWork.isNetworkAvailable reports no connection, then returns
     * false.
     */
    public static boolean isNetworkEnabledToast(Context context) {
        if (NetWork.isNetworkAvailable(context)) {
            return true;
        }
        // The text reports a failed network connection.
        Toast.makeText(context, "网络连接失败，请检查网络设置！", Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * Same scan as getTopActivity, reporting only whether a match exists.
     */
    private static boolean isTaskHaveActivity(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningTaskInfo info : am.getRunningTasks(100)) {
            if (info.topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing for a null or empty url.
     */
    public static void openBrowse(Context mContext, String url) {
        if (!TextUtils.isEmpty(url)) {
            if (!url.startsWith("http")) {
                url = "http://" + url;
            }
            Intent it = new Intent(Intent.ACTION_VIEW);
            it.setData(Uri.parse(url));
            if (!(mContext instanceof Activity)) {
                // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            mContext.startActivity(it);
        }
    }

    /**
     * Only ParseException is caught here, so a null strDate throws. A string that cannot be parsed
     * gives epoch Date(0).
     */
    public static Date parseDateStringToDate(String strDate, String fmt) {
        Date date;
        DateFormat format1 = new SimpleDateFormat(fmt, Locale.CHINA);
        try {
            date = format1.parse(strDate.trim());
        } catch (ParseException e) {
            date = new Date(0);
        }
        return date;
    }

    /**
     * Catches every Exception, so both a null and an unparseable string give epoch Date(0).
     */
    public static Date parseDateStringToDate(String strDate) {
        Date date;
        DateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        try {
            date = format1.parse(strDate.trim());
        } catch (Exception e) {
            date = new Date(0);
        }
        return date;
    }

    /**
     * strDate is always read with the fixed "yyyy-MM-dd HH:mm:ss" pattern; fmt shapes only the
     * output. A null input is caught here and gives null, while an unparseable one is formatted as
     * the epoch.
     */
    public static String parseDateStringToString(String strDate, String fmt) {
        DateFormat format1 = new SimpleDateFormat(fmt, Locale.CHINA);
        try {
            return format1.format(parseDateStringToDate(strDate.trim()));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String parseDateStringToString(String strDate) {
        return parseDateStringToString(strDate, "yyyy-MM-dd HH:mm");
    }

    /**
     * A failed parse gives 0, since the helper falls back to epoch Date(0).
     */
    public static long parseDateStringToTimestamp(String strDate) {
        return parseDateStringToDate(strDate).getTime();
    }

    public static String parseDateToString(Date date, String fmt) {
        return new SimpleDateFormat(fmt, Locale.CHINA).format(date);
    }

    public static String parseDateToString(Date date) {
        return parseDateToString(date, "yyyy-MM-dd HH:mm");
    }

    /**
     * 3725 seconds gives "01:02:05". Hours do not wrap at 24, so 90000 gives "25:00:00".
     */
    public static String parseLong2Time(int second) {
        int ss = second % 60;
        int mm = (second / 60) % 60;
        return String.format(Locale.CHINA, "%02d:%02d:%02d", (second / 60) / 60, mm, ss);
    }

    /**
     * Zero gives "". Dates within a day of tonight's 23:59:59 show "HH:mm", others "MM-dd HH:mm".
     */
    public static String parseLongDateToString(Long serviceTime) {
        if (serviceTime.longValue() == 0) {
            return "";
        }
        Date date = new Date(serviceTime.longValue());
        DateFormat format = getDayDiffFromToday(date) ? new SimpleDateFormat("HH:mm", Locale.CHINA) : new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        return format.format(date);
    }

    /**
     * Same choice as parseLongDateToString, but the longer pattern carries the year.
     */
    public static String parseLongTimeToMessageTime(Long serviceTime) {
        if (serviceTime.longValue() == 0) {
            return "";
        }
        Date date = new Date(serviceTime.longValue());
        DateFormat format = getDayDiffFromToday(date) ? new SimpleDateFormat("HH:mm", Locale.CHINA) : new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        return format.format(date);
    }

    /**
     * Compares calendar fields of millis and now, not the gap between them. Same year, month and
     * day: up to 5 minutes gives "刚刚" ("just now"), under 60 gives m + "分钟前" (minutes ago),
     * otherwise "HH:mm". Same year but another day gives "MM-dd", and another year gives
     * "yyyy-MM".
     */
    public static String postDateFormat(long millis, long now) {
        int m;
        Calendar visitTime = Calendar.getInstance();
        Format formatYear = new SimpleDateFormat("yyyy-MM", Locale.CHINA);
        Format formatDay = new SimpleDateFormat("MM-dd", Locale.CHINA);
        Format formatTime = new SimpleDateFormat("HH:mm", Locale.CHINA);
        visitTime.setTimeInMillis(millis);
        int last_Year = visitTime.get(Calendar.YEAR);
        int last_Month = visitTime.get(Calendar.MONTH);
        int last_Day = visitTime.get(Calendar.DAY_OF_MONTH);
        int last_Hour = visitTime.get(Calendar.HOUR_OF_DAY);
        int last_Minute = visitTime.get(Calendar.MINUTE);
        Calendar nowTime = Calendar.getInstance();
        nowTime.setTimeInMillis(now);
        int today_Year = nowTime.get(Calendar.YEAR);
        int today_Month = nowTime.get(Calendar.MONTH);
        int today_Day = nowTime.get(Calendar.DAY_OF_MONTH);
        int today_Hour = nowTime.get(Calendar.HOUR_OF_DAY);
        int today_Minute = nowTime.get(Calendar.MINUTE);
        int diffYear = today_Year - last_Year;
        int diffMonth = today_Month - last_Month;
        int diffDay = today_Day - last_Day;
        int diffHour = today_Hour - last_Hour;
        int diffMinute = today_Minute - last_Minute;
        if (diffYear == 0) {
            if (diffMonth == 0 && diffDay == 0) {
                // Example: visit at 10:50 and now at 11:30 gives diffHour 1 and diffMinute -20, so
                // m = 40 and "40分钟前". A visit later than now on the same day makes m negative,
                // which also falls under the "刚刚" case.
                m = diffMinute + (diffHour * 60);
                if (m <= 5) {
                    result = "刚刚";
                } else if (m < 60) {
                    result = m + "分钟前";
                } else {
                    result = formatTime.format(Long.valueOf(millis));
                }
            } else {
                result = formatDay.format(Long.valueOf(millis));
            }
        } else {
            result = formatYear.format(Long.valueOf(millis));
        }
        return result;
    }

    /**
     * Reads the value as a millisecond span: 3,900,000 gives "01:05". Zero gives "", and hours do
     * not wrap at 24.
     */
    public static String praseLongTimeToDateTime(Long serviceTime) {
        if (serviceTime.longValue() == 0) {
            return "";
        }
        StringBuffer strBuffer = new StringBuffer();
        long hour = serviceTime.longValue() / 3600000;
        long minute = (serviceTime.longValue() % 3600000) / 60000;
        if (hour < 10) {
            strBuffer.append("0" + hour + ":");
        } else {
            strBuffer.append(hour + ":");
        }
        if (minute < 10) {
            strBuffer.append("0" + minute);
        } else {
            strBuffer.append(minute);
        }
        return strBuffer.toString();
    }

    /**
     * Same calculation as getLocalTime, but for the given timestamp: milliseconds since local
     * midnight of its day, with milliseconds dropped.
     */
    public static long serviceTimeToLocalTime(Long serverTime) {
        Calendar ca = Calendar.getInstance();
        ca.setTime(new Date(serverTime.longValue()));
        return ((((((long) ca.get(Calendar.HOUR_OF_DAY)) * 60) * 60) * 1000) + ((((long) ca.get(Calendar.MINUTE)) * 60) * 1000)) + (((long) ca.get(Calendar.SECOND)) * 1000);
    }

    /**
     * Returns whole days from today to c: 0 for today, 1 for tomorrow, -1 for yesterday. It
     * changes c by zeroing its time fields.
     */
    public static int whatIsThisDay(Calendar c) {
        Calendar d = Calendar.getInstance();
        d.set(Calendar.HOUR_OF_DAY, 0);
        d.set(Calendar.MINUTE, 0);
        d.set(Calendar.SECOND, 0);
        d.set(Calendar.MILLISECOND, 0);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // Rounding instead of truncating keeps a 23- or 25-hour day from a clock change at the
        // right count.
        return (int) Math.round((c.getTimeInMillis() - d.getTimeInMillis()) / 86400000.0d);
    }
}
