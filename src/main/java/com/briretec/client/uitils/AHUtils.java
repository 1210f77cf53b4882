/*
 * Static helpers for an Android client: dp/px conversion, price, distance, date and duration
 * formatting, queries on running processes, tasks and services through ActivityManager, dialogs
 * and intents, Java object serialization and saving a bitmap as a JPEG. Most methods are
 * independent and keep no state between calls. The exception is the static `result` field, which
 * postDateFormat writes and returns. Parsing helpers catch their own failures and return a
 * fallback such as 0, "", "0" or the epoch instead of throwing. Helpers that reach the application
 * through the AHBaseUtils singleton return null, false or nothing when no application is set, and
 * a few rethrow any Throwable unchanged through sneakyThrow.
 */
package com.briretec.client.uitils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.wireless.security.aopsdk.replace.android.provider.Settings;
import com.alibaba.wireless.security.aopsdk.replace.android.view.Display;
import com.briretec.client.baseutils.AHBaseUtils;
import com.briretec.client.system.ProcessUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

@SuppressWarnings("deprecation")
public class AHUtils {

    private static TypedValue sTypedValue = new TypedValue();

    public static final String DATE_FORMAT_MINUTE = "yyyy-MM-dd HH:mm";
    public static final String DATE_FORMAT_MOTH = "MM-dd HH:mm";
    public static final String DATE_FORMAT_TODAY = "HH:mm";
    public static final String DATE_FORMAT_SECOND = "yyyy-MM-dd HH:mm:ss";


    private static int sSupportActionBarHeight = 0;

    public AHUtils() {
        super();
    }

    /**
     * Returns the text after the last '/', e.g. "a/b/c.png" gives "c.png". A URL ending in '/'
     * gives "", and a URL with no '/' is returned whole.
     */
    public static String URLtoFileName(String URL) {
        if (URL == null)
            return null;
        int index = URL.lastIndexOf('/');
        if (index != -1 && index < URL.length())
            return new String(URL.substring(++index));
        else
            return URL;
    }

    /**
     * Returns false for a null path or a path that File reports as not existing.
     */
    public static boolean isFileExit(String fileUrl) {
        if (fileUrl == null)
            return false;

        try {
            File file = new File(fileUrl);
            if (!file.exists()) {
                return false;
            }
        } catch (Exception e) {
            return true;
        }
        return true;
    }

    /**
     * Produces "bundle:[k1=v1,k2=v2]", with values rendered through string concatenation. A null
     * or empty bundle gives "bundle:[]".
     */
    public static String bundleToString(Bundle bundle) {
        StringBuffer sb = new StringBuffer();
        sb.append("bundle:[");
        if (bundle == null) {
            sb.append("]");
            return sb.toString();
        }
        Set<String> keyset = bundle.keySet();
        if (keyset == null) {
            sb.append("]");
            return sb.toString();
        }
        for (Iterator<String> iterator = keyset.iterator(); iterator.hasNext(); ) {
            String key = iterator.next();
            sb.append(key + "=" + bundle.get(key));
            sb.append(",");
        }
        // Removes the comma added after the last entry. With no entries the "bundle:[" prefix
        // contains no comma, so nothing is removed.
        int index =sb.lastIndexOf(",");
        if (index >= 0 && index <sb.length() ) {
            sb.deleteCharAt(index);
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * 比较城市名字是否相同
     *
     * @param beforeCity
     * @param afterCity
     * @return
     */
    public static boolean cityEquals(String beforeCity, String afterCity) {
        // Both names pass through formatCityName, so "X市" equals "X", and null equals "" because
        // both normalize to "".
        return formatCityName(beforeCity).equals(formatCityName(afterCity));
    }

    /**
     * 价格比较
     *
     * @param beforePrice 前一个价格
     * @param afterPrice  后一个价格
     * @return 前一个价格大于后一个价格，返回大于0；当前一个价格等于后一个价格，返回等于0，
     * 当前一个价格小于后一个价格，返回小于0.
     */
    public static int comparePriceStr(String beforePrice, String afterPrice) {
        // Stays 0 when either string is null or not a number, so a parse failure reads as "equal".
        int flag = 0;
        try {
            double beforePrice_db = Double.valueOf(beforePrice);
            double afterPrice_db = Double.valueOf(afterPrice);

            if (beforePrice_db > afterPrice_db) {
                flag = 1;
            } else if (beforePrice_db < afterPrice_db) {
                flag = -1;
            }
        } catch (Exception e) {
        }
        return flag;
    }

    /**
     * 比较价格.
     *
     * @param beforePrice 前一个价格
     * @param afterPrice  后一个价格
     * @return 前一个价格大于后一个价格，返回大于0；当前一个价格等于后一个价格，返回等于0，
     * 当前一个价格小于后一个价格，返回小于0.
     */
    public static int compareStringPrice(String beforePrice, String afterPrice) {
        // BigDecimal.compareTo ignores scale, so "1.0" and "1.00" compare as 0. Null or malformed
        // input also returns 0 instead of throwing.
        try {
            BigDecimal b1 = new BigDecimal(beforePrice);
            BigDecimal b2 = new BigDecimal(afterPrice);
            return b1.compareTo(b2);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Shared static slot that postDateFormat writes before returning it, so its value is the most
     * recent result from any caller.
     */
    static String result;

    /**
     * endIndex is a 1-based bit position. For example, containBit(6, 2) builds the mask 1<<1 = 2,
     * and 6 & 2 == 2 gives true.
     */
    public static boolean containBit(long type, int endIndex) {
        long first = 1;
        long beginIndex = first << (endIndex - 1);
        boolean result = (type & beginIndex) == beginIndex;
        return result;
    }

    /**
     * Adding 0.5 before truncation rounds positive results to the nearest pixel. For example, 10dp
     * at density 2.75 gives 27.5 + 0.5, so 28.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }


    /**
     * Performs the same computation as dip2px.
     */
    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Returns null when the AHBaseUtils singleton has no application. Otherwise it fills fresh
     * metrics for the default display through the imported Display wrapper.
     */
    public static DisplayMetrics getScreenSize() {
        try {
            if (AHBaseUtils.getInstance().getApplication() == null) {
                return null;
            }
            DisplayMetrics dp = new DisplayMetrics();
            Display.getMetrics(((WindowManager) (AHBaseUtils.getInstance().getApplication()).getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay(), dp);
            return dp;
        } catch (Throwable e) {
            // sneakyThrow rethrows the original Throwable unchanged. The `throw` keyword only
            // tells the compiler the method ends here.
            throw sneakyThrow(e);
        }
    }

    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(o).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }

    /**
     * 去掉城市名末尾的“市”
     *
     * @param cityName
     * @return
     */
    public static String formatCityName(String cityName) {
        String result = "";
        if (TextUtils.isEmpty(cityName)) {
            return result;
        }

        try {
            int length = cityName.length();
            // Takes only the last character, so exactly one trailing "市" is removed. For example,
            // "北京市" gives "北京".
            String charstr = cityName.substring(length - 1, length);
            if (charstr.equals("市")) {
                result = cityName.substring(0, length - 1);
            } else {
                result = cityName;
            }
        } catch (Exception e) {
            result = "";
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Rounds down to a whole or half star by the fractional part. For 3.6, i is 3 and j is
     * (int)4.1 = 4 > 3.6, giving 3.5. For 3.2, j is 3, which is not greater, giving 3. A fraction
     * of exactly .5 also yields i + 0.5.
     */
    public static float getDpavgscoreForStar(float avgscore) {
        float result = 0f;
        int i = (int) avgscore;
        float j = (int) (avgscore + 0.5f);
        if (j > avgscore) {
            result = i + 0.5f;
        } else {
            result = i;
        }
        return result;
    }

    /**
     * Measures from 23:59:59 of the current local day and returns true when the whole-day quotient
     * is 0, that is, when the date lies less than 24 hours away in either direction. Today at
     * 00:30 is about 23.5h back, giving true. Yesterday at 23:00 is about 25h back, giving 1 and
     * so false. A date up to a day after that moment also yields true.
     */
    public static boolean getDayDiffFromToday(Date date) {
        if (date == null) {
            return false;
        }
        long diff;
        Date today = new Date();
        today.setHours(23);
        today.setMinutes(59);
        today.setSeconds(59);
        long diffMillisecond = today.getTime() - date.getTime();
        if (diffMillisecond > 0) {
            diff = diffMillisecond / (24 * 60 * 60 * 1000);
        } else {
            diff = (date.getTime() - today.getTime())
                    / (24 * 60 * 60 * 1000);
        }
        return diff == 0;
    }

    @Deprecated
    public static String getENV() {
        // Falls back to "m" when the singleton reports a null or empty environment.
        String env = AHBaseUtils.getInstance().getAppEnvironment();
        if (!TextUtils.isEmpty(env)) {
            return env;
        }
        return "m";
    }

    /**
     * Milliseconds elapsed since local midnight at second precision. For 14:30:05 this is
     * 14*3600000 + 30*60000 + 5*1000 = 52205000.
     */
    public static long getLocalTime() {
        Calendar c = Calendar.getInstance();
        long hour = c.get(Calendar.HOUR_OF_DAY);
        long minuts = c.get((Calendar.MINUTE));
        long second = c.get((Calendar.SECOND));
        return hour * 3600000 + minuts * 60000 + second * 1000;
    }

    /**
     * Returns local midnight `day` days from now: 0 gives the start of today, 1 the start of
     * tomorrow, and a negative value moves back.
     */
    public static Calendar getMaxCalendar(int day) {
        Calendar maxC = Calendar.getInstance();
        maxC.add(Calendar.DATE, day);
        maxC.set(Calendar.HOUR_OF_DAY, 0);
        maxC.set(Calendar.MINUTE, 0);
        maxC.set(Calendar.SECOND, 0);
        maxC.set(Calendar.MILLISECOND, 0);
        return maxC;
    }

    /**
     * Converts fen to whole yuan, rounding any remainder up. "250" gives 2 + 1 = 3, while "200"
     * gives 2. A non-numeric string returns 0.
     */
    public static long getPriceToYuanFromFen(String fen) {
        long yuan = 0;
        long l = 0;
        try {
            l = Long.valueOf(fen);
            if (l % 100 != 0) {
                yuan = l / 100 + 1;
            } else {
                yuan = l / 100;
            }
        } catch (Exception e) {
        }
        return yuan;
    }

    public static long getPriceToYuanFromFen(long fen) {
        return getPriceToYuanFromFen(String.valueOf(fen));
    }

    /**
     * Plain division by 100 without rounding, so "1234" gives 12.34. Unparseable input returns 0.
     */
    public static double getPriceToYuanFromFenDouble(String fen) {
        double db = 0;
        try {
            double tfen = Double.valueOf(fen);
            db = tfen / 100;
        } catch (Exception e) {
        }
        return db;
    }

    /**
     * Uses half-open bands: below 2, 2 to under 3, 3 to under 4, and 4 to under 5. Any score of 5
     * or more keeps the initial text, and so does NaN, because every comparison with NaN is false.
     */
    public static String getRatingDesc(float score) {
        String ratingDesc = "非常好";
        if (score < 2) {
            ratingDesc = "差";
        } else if (score < 3) {
            ratingDesc = "一般";
        } else if (score < 4) {
            ratingDesc = "好";
        } else if (score < 5) {
            ratingDesc = "很好";
        }
        return ratingDesc;
    }

    /**
     * 获取正在运行的服务列表
     */
    public static List<ActivityManager.RunningServiceInfo> getServiceList(Context context) {
        // Integer.MAX_VALUE asks for every running service the system is willing to report.
        ActivityManager myManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningService = myManager
                .getRunningServices(Integer.MAX_VALUE);
        return runningService;
    }

    /**
     * 获取最顶端的Activity
     */
    public static String getTopActivity(Context context) {
        String tagClsName = "";
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first 100 tasks are scanned. The first task whose top activity is in this app's
        // package wins. If none matches, the result is "".
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(100);
        boolean isFind = false;
        for (ActivityManager.RunningTaskInfo info : taskInfo) {
            if (info.topActivity.getPackageName().equals(context.getPackageName())) {
                isFind = true;
                tagClsName = info.topActivity.getClassName();
                break;
            }
        }
        if (isFind) {
            return tagClsName;
        } else {
            return "";
        }
    }

    /**
     * 当前任务中是否包含Activity
     *
     * @param context
     * @return
     */
    private static boolean isTaskHaveActivity(Context context, String packagename) {
        boolean result = false;
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo info : taskInfo) {
            if (info.topActivity.getPackageName().equals(packagename)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * 判断应用是否在运行
     * 先判断进程，再判断页面
     *
     * @param context
     * @param packagename
     * @return
     */
    public static boolean isAppAlive(Context context, String packagename) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.
                ACTIVITY_SERVICE);
        // The process name must equal packagename exactly, so secondary processes named
        // "pkg:suffix" do not match. The first match decides the result.
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        for (int i = 0; i < appProcesses.size(); i++) {
            if (appProcesses.get(i).processName.equals(packagename)) {
                // The process and the task are both matched by packagename.
                boolean flag = isTaskHaveActivity(context, packagename);
                if (flag) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    public static boolean isFrontDesk(Context context) {
        boolean result = false;
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Looks only at the most recent task. Returns true only when its top activity belongs to a
        // different package than this context's, and false when it is this app's own or when the
        // list is empty.
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        if (!taskInfo.isEmpty()) {
            ComponentName name = taskInfo.get(0).topActivity;
            if (!name.getPackageName().equals(context.getPackageName())) {
                result = true;
            }
        }
        return result;
    }

    /**
     * True when the device API level is at least the given value.
     */
    public static boolean isMethodsCompat(int VersionCode) {
        int currentVersion = android.os.Build.VERSION.SDK_INT;
        return currentVersion >= VersionCode;
    }

    /**
     * 判断服务状态
     *
     * @param mServiceList
     * @param className
     * @return
     */
    public static boolean isServiceStarted(List<ActivityManager.RunningServiceInfo> mServiceList,
                                           String className) {
        // Matches on the service class name only, not the package. mServiceList and className must
        // be non-null.
        for (int i = 0; i < mServiceList.size(); i++) {
            if (className.equals(mServiceList.get(i).service.getClassName()) == true) {
                return true;
            }
        }
        return false;
    }

    public static boolean isShouldHideInput(View v, MotionEvent event,
                                            List<View> specialViewList) {
        int[] leftTop = {0, 0};
        // Appends v to the caller's list on every call, so a list reused across calls keeps
        // growing.
        specialViewList.add(v);
        // 获取输入框当前的location位置
        for (View view : specialViewList) {
            view.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + view.getHeight();
            int right = left + view.getWidth();
            // Strict comparisons make touches exactly on an edge count as outside. Returns false
            // on the first view that contains the touch, and true only when no view does.
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            }
        }
        return true;
    }

    public static boolean isNumber(String cost) {
        if (TextUtils.isEmpty(cost)) {
            return false;
        }
        // Accepts only digits and dots, so "12.5" passes, but "1.2.3" and "." also pass, and "-3"
        // or "1e5" fail.
        String regex = "[0-9.]*";
        return Pattern.compile(regex).matcher(cost).matches();
    }

    public static boolean locationProvidersEnabled(Context context) {
        try {
            String s = Settings.Secure.getString(context.getContentResolver(),
                    "location_providers_allowed");
            // Any non-empty value of the secure setting counts as enabled. The lookup goes through
            // the imported Settings wrapper.
            return s != null && s.length() > 0;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Joins elements with commas and no trailing separator. A null element is appended as the text
     * "null".
     */
    public static String orFrag(List<String> list) {
        if (list == null || list.size() == 0) {
            return "";
        }

        StringBuilder stringBuilder = new StringBuilder();
        for (Iterator<String> iterator = list.iterator(); iterator.hasNext(); ) {
            stringBuilder.append(iterator.next());
            if (iterator.hasNext()) {
                stringBuilder.append(",");
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Standard Java serialization. obj and everything it references must be Serializable, or
     * writeObject throws NotSerializableException.
     */
    public static byte[] getBytes(Object obj) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ObjectOutputStream fos = new ObjectOutputStream(out);
        fos.writeObject(obj);
        fos.flush();
        byte[] bytes = out.toByteArray();
        out.close();
        fos.close();
        return bytes;
    }

    /**
     * 将字节转化成Object对象
     *
     * @throws ClassNotFoundException
     * @throws IOException
     */
    public static Object getObject(byte[] bytes) throws IOException, ClassNotFoundException {
        Object obj;
        ByteArrayInputStream in = new ByteArrayInputStream(bytes);
        ObjectInputStream fis = new ObjectInputStream(in);
        obj = fis.readObject();

        in.close();
        fis.close();
        return obj;
    }

    /**
     * Drops ".0" for whole values: 4.0 gives "4" and 4.5 gives "4.5".
     */
    public static String numToStr(float rating) {
        int wholeRating = (int) rating;
        String str;
        if (rating == wholeRating) {
            str = String.valueOf(wholeRating);
        } else {
            str = String.valueOf(rating);
        }
        return str;
    }

    /**
     * 打开网页
     *
     * @param context
     * @param url
     */
    public static void openBrowse(final Context context, String url) {
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (!url.startsWith("http")) {
                url = "http://" + url;
            }
            Uri uri = Uri.parse(url);
            intent.setData(uri);
            // Starting an activity from a non-Activity context without FLAG_ACTIVITY_NEW_TASK
            // fails at runtime, so the flag is added only in that case.
            if (!(context instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    /**
     * Expects "yyyy-MM-dd HH:mm:ss". Any failure, including a null string, gives the epoch Date(0)
     * instead of an exception.
     */
    public static Date parseDateStringToDate(String dateString) {
        DateFormat df = new SimpleDateFormat(DATE_FORMAT_SECOND, Locale.CHINA);
        Date date;
        try {
            date = df.parse(dateString.trim());
        } catch (Exception e1) {
            date = new Date(0);
        }
        return date;
    }

    /**
     * Catches only ParseException, so unlike the one-argument version a null dateString or null
     * format still throws.
     */
    public static Date parseDateStringToDate(String dateString, String format) {
        DateFormat df = new SimpleDateFormat(format, Locale.CHINA);
        Date date;
        try {
            date = df.parse(dateString.trim());
        } catch (ParseException e) {
            date = new Date(0);
        }
        return date;
    }

    /**
     * Returns 0 when parsing fails, because the fallback Date is the epoch.
     */
    public static long parseDateStringToTimestamp(String dateString) {
        Date date = parseDateStringToDate(dateString);
        return date.getTime();
    }

    public static String getCurrentDateTime() {
        Date date = new Date();
        // Date only, with no time part.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        return format.format(date);
    }

    /**
     * 当天零点的时间戳（秒）
     */
    public static long getCurrentStartDate(String dateString) {
        // Parsing already yields zero milliseconds, so clearing hours, minutes and seconds gives
        // local midnight. Dividing by 1000 returns seconds. On a parse failure this is midnight of
        // the epoch's local day, for example -28800 in a UTC+8 zone.
        Date date = parseDateStringToDate(dateString);
        date.setHours(0);
        date.setMinutes(0);
        date.setSeconds(0);
        return date.getTime() / 1000;
    }

    public static String parseDateToString(Date date, String fotmat) {
        SimpleDateFormat format = new SimpleDateFormat(fotmat, Locale.CHINA);
        return format.format(date);
    }

    public static String parseDateToString(Date date) {
        return parseDateToString(date, AHUtils.DATE_FORMAT_MINUTE);
    }


    /**
     * Reformats a "yyyy-MM-dd HH:mm:ss" string into "yyyy-MM-dd HH:mm".
     */
    public static String parseDateStringToString(String dateString) {

        return parseDateStringToString(dateString, DATE_FORMAT_MINUTE);
    }


    /**
     * Parses with the seconds format and reformats with the given one. Unparseable input formats
     * the epoch, and a null dateString returns null after the caught exception.
     */
    public static String parseDateStringToString(String dateString, String format) {

        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
        String d = null;

        try {
            d = sdf.format(parseDateStringToDate(dateString.trim()));
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return d;
    }

    /**
     * pDate is unboxed, so a null Long throws, and 0 returns "". Times that getDayDiffFromToday
     * accepts show only "HH:mm", and the rest show "MM-dd HH:mm".
     */
    public static String parseLongDateToString(Long pDate) {
        String date = "";
        if (pDate != 0) {
            Date dat = new Date(pDate);
            String format = DATE_FORMAT_MOTH;
            if (getDayDiffFromToday(dat)) {
                format = DATE_FORMAT_TODAY;
            }
            SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
            date = sdf.format(dat);
        }
        return date;
    }

    /**
     * Same choice as parseLongDateToString, except that older times show the full "yyyy-MM-dd
     * HH:mm".
     */
    public static String parseLongTimeToMessageTime(Long pDate) {
        String date = "";
        if (pDate != 0) {
            Date dat = new Date(pDate);
            String format = DATE_FORMAT_MINUTE;
            if (getDayDiffFromToday(dat)) {
                format = DATE_FORMAT_TODAY;
            }
            SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
            date = sdf.format(dat);
        }
        return date;
    }


    /**
     * Hours are not capped at 24. 3725 seconds gives "01:02:05", and 90000 gives "25:00:00".
     */
    public static String parseLongtoTime(int seconds) {
        int minute = seconds / 60;
        int hour = minute / 60;
        seconds = seconds % 60;
        minute = minute % 60;
        return String.format(Locale.CHINA, "%02d:%02d:%02d", hour, minute, seconds);
    }

    /**
     * Splits the seconds into days, hours, minutes and leftover seconds. Minutes appear only when
     * there are no days, and seconds only when nothing else was written. For 90061, with day 1,
     * hour 1, min 1 and item 1, the result is "1天1小时" + suffix. For 125 the result is "2分钟" +
     * suffix. 0 or less returns "" with no suffix.
     */
    public static String parseLongtoTime(long seconds, String suffix) {
        int day = (int) (seconds / (24 * 3600));
        long a = seconds - day * (24 * 3600L);
        int hour = (int) (a / 3600);
        long b = a - hour * 3600L;
        int min = (int) (b / 60);
        int item = (int) (b - min * 60L);

        StringBuilder sb = new StringBuilder();
        if (day > 0) {
            sb.append(day).append("天");
        }
        if (hour > 0) {
            sb.append(hour).append("小时");
        }
        if (day <= 0) {
            if (min > 0) {
                sb.append(min).append("分钟");
            }
        }

        if (sb.length() == 0) {
            if (item <= 0) {
                return "";
            }
            sb.append(item).append("秒");
        }
        sb.append(suffix);
        return sb.toString();
    }

    /**
     * No rounding, unlike px2dip.
     */
    public static float pixelToDp(Context context, float pixel) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (float) (pixel / scale);
    }


    /**
     * 处理归档日期格式逻辑
     * <p/>
     * 在列表中显示归档日期，根据不同情况显示不同样式
     *
     * @param postTime 帖子或回复id发布时间的毫秒数
     * @param nowTime  当前时间的毫秒数
     * @return 指定格式的时间字串
     */
    public static String postDateFormat(long postTime, long nowTime) {
        Calendar cal = Calendar.getInstance();
        // 如果大于一年显示的格式
        SimpleDateFormat YEARMONTHFORMAT = new SimpleDateFormat("yyyy-MM", Locale.CHINA);
        // 如果显示月天的格式
        SimpleDateFormat MONTHDAYFORMAT = new SimpleDateFormat("MM-dd", Locale.CHINA);
        // 如果显示小时分钟的格式
        SimpleDateFormat HOURMINUTEFORMAT = new SimpleDateFormat("HH:mm", Locale.CHINA);
        //########################
        // 发布时间的相关属性,先拿到年月日时分
        //########################
        cal.setTimeInMillis(postTime);
        int postYear = cal.get(Calendar.YEAR);
        int postMonth = cal.get(Calendar.MONTH);
        int postDay = cal.get(Calendar.DAY_OF_MONTH);
        int postHour = cal.get(Calendar.HOUR_OF_DAY);
        int postMinute = cal.get(Calendar.MINUTE);
        //########################
        // 当前时间的相关属性,先拿到年月日时分
        //########################
        cal = Calendar.getInstance();
        cal.setTimeInMillis(nowTime);
        int nowYear = cal.get(Calendar.YEAR);
        int nowMonth = cal.get(Calendar.MONTH);
        int nowDay = cal.get(Calendar.DAY_OF_MONTH);
        int nowHour = cal.get(Calendar.HOUR_OF_DAY);
        int nowMinute = cal.get(Calendar.MINUTE);
        if (nowYear - postYear == 0) {
            // 如果是今天
            if (nowMonth - postMonth == 0 && nowDay - postDay == 0) {
                // 取得发帖时间与现在时间的分钟差
                int minutediff = (nowHour - postHour) * 60 + nowMinute
                        - postMinute;
                if (minutediff <= 5) // 如果距离发帖时间不超过5分钟
                {
                    result = "刚刚";
                } else if (minutediff >= 60) // 如果距离发帖时间不小于60分钟
                {
                    result = HOURMINUTEFORMAT.format(postTime);
                } else {
                    // 如果距离发帖时间大于5分钟，小于60分钟，显示距离当前时间的分钟数+"分钟前"
                    result = (minutediff) + "分钟前";
                }
            } else {
                // 如果是今天以前今年以内
                result = MONTHDAYFORMAT.format(postTime);
            }
        } else {
            // 如果是大于一年
            result = YEARMONTHFORMAT.format(postTime);
        }
        return result;
    }

    /**
     * Treats pDate as a duration in milliseconds, not a timestamp. 5400000 gives hour 1 and minute
     * 30, so "01:30". Seconds are dropped, hours are not wrapped at 24, and 0 returns "".
     */
    public static String praseLongTimeToDateTime(Long pDate) {
        String time = "";
        if (pDate != 0) {
            StringBuffer buffer = new StringBuffer();
            long hour = (pDate / (60 * 60 * 1000));
            long minute = ((pDate - hour * 60 * 60 * 1000) / (60 * 1000));
            if (hour < 10) {
                buffer.append("0" + hour + ":");
            } else {
                buffer.append(hour + ":");
            }
            if (minute < 10) {
                buffer.append("0" + minute);
            } else {
                buffer.append(minute);
            }

            time = buffer.toString();

        }
        return time;
    }

    /**
     * Appends a size suffix after the trimmed URL, e.g. "a.png" with 200 gives
     * "a.png_200x200xz.jpg". Null or empty input gives "".
     */
    public static String processCutPicUrl(String picUrl, int width) {
        String url;

        if (TextUtils.isEmpty(picUrl)) {
            return "";
        } else {
            url = picUrl.trim();
            return url + "_" + width + "x" + width + "xz" + ".jpg";
        }
    }

    /**
     * Same as processCutPicUrl but without "xz": "a.png" with 200 gives "a.png_200x200.jpg".
     */
    public static String processPicUrl(String picUrl, int width) {
        String url;

        if (TextUtils.isEmpty(picUrl)) {
            return "";
        } else {
            url = picUrl.trim();
            return url + "_" + width + "x" + width + ".jpg";
        }
    }


    /**
     * Width and height may differ, e.g. 200 and 100 give "_200x100.jpg".
     */
    public static String processPicUrl(String picUrl, int width, int height) {
        String url;
        if (TextUtils.isEmpty(picUrl)) {
            return "";
        } else {
            url = picUrl.trim();
            return url + "_" + width + "x" + height + ".jpg";
        }
    }

    /**
     * Rounds to the nearest whole dp for positive values by adding 0.5 before truncation.
     */
    public static int px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    public static void setListViewHeightBasedOnChildren(ListView listView,
                                                        int childHeight, float num) {
        if (AHBaseUtils.getInstance().getApplication() == null) {
            return;
        }
        float density = AHBaseUtils.getInstance().getApplication().getApplicationContext()
                .getResources().getDisplayMetrics().density;
        // Half a child's height plus num children scaled by density. For childHeight 40, density 2
        // and num 3, this is 20 + 240 = 260.
        int totalHeight = (int) (childHeight * 0.5 + density * num * childHeight);
        // The list view must already have layout params. A null here throws when the height is
        // set.
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight;
        listView.setLayoutParams(params);
    }

    /**
     * @Des 设置文字中间某段的颜色
     */
    public static void setTextColor(TextView textView, String text,
                                    int color, int start, int end) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
        // start and end must lie within text, or setSpan throws. With EXCLUSIVE_INCLUSIVE, text
        // later inserted at end takes the color and text inserted at start does not.
        builder.setSpan(colorSpan, start, end,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        textView.setText(builder);
    }

    /**
     * Same milliseconds-since-local-midnight computation as getLocalTime, but for the given
     * timestamp. A null Long throws on unboxing.
     */
    public static long serviceTimeToLocalTime(Long time) {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(time));
        long hour = c.get(Calendar.HOUR_OF_DAY);
        long minuts = c.get((Calendar.MINUTE));
        long second = c.get((Calendar.SECOND));
        return hour * 3600000 + minuts * 60000 + second * 1000;
    }

    public static void showConnectionNADialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens the system wireless settings. The new-task flag is needed when the context
                // is not an Activity.
                Intent intent = new Intent(
                        android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                if (!(context instanceof Activity)) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
        };
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        builder.setTitle("网络连接失败")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage("跳转到网络设置页进行设置？").setPositiveButton("OK", listener)
                .setNegativeButton("Cancel", cancelListener)
                .setCancelable(true);
        AlertDialog ad = builder.create();

        ad.show();
    }

    /**
     * context must be an Activity, because the cancel listener casts it. indeterminate is applied
     * as given.
     */
    public static ProgressDialog showProgress(Context context, CharSequence title,
                                              CharSequence message, boolean indeterminate, boolean cancelable) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIndeterminate(indeterminate);
        dialog.setOnCancelListener(new AlixOnCancelListener((Activity) context));
        dialog.show();
        return dialog;
    }

    /**
     * Handles cancel by dismissing the dialog and then sending a back-key press to the activity,
     * so that activity's own back handling runs. The KeyEvent passed is null.
     */
    public static class AlixOnCancelListener implements DialogInterface.OnCancelListener {
        Activity mcontext;

        public AlixOnCancelListener(Activity context) {
            mcontext = context;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            dialog.dismiss();
            mcontext.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        }
    }

    /**
     * 字符串判空
     *
     * @param price
     * @return
     */
    public static String stringPrice(String price) {
        // Turns null into "" so the result can be shown or concatenated without a null check.
        if (price == null) {
            return "";
        }
        return price;
    }

    /**
     * 将电话中的电话号码转为单纯的电话号码
     *
     * @param tel
     * @return
     */
    public static String telToString(String tel) {
        String phoneID;
        String[] CSId = tel.split("-");
        if (CSId.length == 2 && CSId[1].length() == 11
                && CSId[1].startsWith("1")) {
            phoneID = CSId[1];
        } else if (CSId.length == 3
                && (CSId[1].startsWith("400") || CSId[1].startsWith("800"))) {
            phoneID = CSId[1] + CSId[2];
        } else if (CSId.length == 3) {
            phoneID = CSId[0] + CSId[1];
        } else {
            phoneID = tel;
        }

        return phoneID;
    }

    //判断当前时间是今天、明天或其他
    @SuppressWarnings("deprecation")
    public static int whatIsThisDay(java.util.Calendar cureCalendar) {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        cureCalendar.set(Calendar.HOUR_OF_DAY, 0);
        cureCalendar.set(Calendar.MINUTE, 0);
        cureCalendar.set(Calendar.SECOND, 0);
        cureCalendar.set(Calendar.MILLISECOND, 0);
        // Rounding the day quotient, rather than truncating it, keeps the count right across 23-
        // or 25-hour days.
        long num = Math.round((cureCalendar.getTimeInMillis() - today.getTimeInMillis()) / (1000 * 3600 * 24.0));
        return (int) num;
    }

    /**
     * 保存Bitmap到本地文件
     */
    public static void dumpBitmap(Context context, Bitmap b) {
        try {
            if (b == null || context == null) {
                return;
            }
            FileOutputStream fos = null;
            File externalPicDir = com.alibaba.wireless.security.aopsdk.replace.android.os.Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            if (externalPicDir == null) {
                return;
            }
            File saveFile = new File(externalPicDir, System.currentTimeMillis() + ".jpg");

            try {
                fos = new FileOutputStream(saveFile);
                b.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                fos.flush();
                fos.close();

                Toast.makeText(context, "Jpg file saved in " + saveFile.getPath(), Toast.LENGTH_LONG).show();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * A null drawable is ignored. Otherwise its bitmap goes through dumpBitmap.
     */
    public static void dumpBitmapDrawable(Context context, BitmapDrawable drawable) {

        if (drawable != null) {
            dumpBitmap(context, drawable.getBitmap());
        }
    }

    public static String getProcessName(Context context) {
        return ProcessUtil.getCurrProcessName(context);
    }

    /**
     * Always two decimals, so 3.4 gives "3.40" and 12 gives "12.00".
     */
    public static String formatPrice(double price) {

        return String.format(Locale.CHINA, "%.2f", price);
    }

    public static String formatPriceOneDecimal(double price) {

        return String.format(Locale.CHINA, "%.1f", price);
    }

    /**
     * Resolves the theme's actionBarSize attribute into pixels. Returns 0 when the theme does not
     * define it.
     */
    public static int getActionBarHight(Context context) {
        final TypedValue tv = new TypedValue();
        int actionBarHight = 0;
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
            actionBarHight = TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
        return actionBarHight;
    }

    /**
     * Whole values drop the decimals, so 12.0 gives "12" and 12.5 gives "12.50".
     */
    public static String rawPrice(double price) {
        int i = (int) price;
        if (price == i) {
            return String.valueOf(i);
        } else {
            return formatPrice(price);
        }
    }

    /**
     * Chooses the scale from the value times 100, truncated to int. "12.35" gives 1235, and 1235 %
     * 10 > 0 keeps two decimals. "12.30" gives 1230, which keeps one decimal, "12.3". "12.00"
     * gives "12". "12.345" gives 1234, so two decimals rounded HALF_UP, "12.35". Unparseable input
     * gives "0".
     */
    public static String formatPriceAutoScale(String number) {
        String result = "";
        try {
            BigDecimal tnumber = new BigDecimal(number);
            BigDecimal tmp = tnumber.multiply(new BigDecimal("100"));
            if (tmp.intValue() % 10 > 0) {
                result = tnumber.setScale(2, RoundingMode.HALF_UP).toString();
            } else if (tmp.intValue() % 100 > 0) {
                result = tnumber.setScale(1, RoundingMode.HALF_UP).toString();
            } else {
                result = String.valueOf(tnumber.intValue());
            }
        } catch (Exception e) {
            result = "0";
            e.printStackTrace();
        }

        return result;

    }

    /**
     * Same scale choice as formatPriceAutoScale, but decided on the fen value before dividing by
     * 100. "1235" gives "12.35", "1230" gives "12.3" and "1200" gives "12".
     */
    public static String formatPriceFenAutoScale(String fen) {
        String result = "";
        try {
            BigDecimal tnumber = new BigDecimal(fen);
            tnumber = tnumber.divide(new BigDecimal("100"));
            BigDecimal tmp = new BigDecimal(fen);
            if (tmp.intValue() % 10 > 0) {
                result = tnumber.setScale(2, RoundingMode.HALF_UP).toString();
            } else if (tmp.intValue() % 100 > 0) {
                result = tnumber.setScale(1, RoundingMode.HALF_UP).toString();
            } else {
                result = String.valueOf(tnumber.intValue());
            }
        } catch (Exception e) {
            result = "0";
            e.printStackTrace();
        }

        return result;

    }

    /**
     * Above 1000 the value is shown in km with reserveBit decimals, so "1534" with 1 gives
     * "1.5km". Exactly 1000 and below stay in whole meters with the fraction truncated, e.g.
     * "250.7" gives "250m". Unparseable input gives "".
     */
    public static String formatDistance(String distance, int reserveBit) {
        try {
            BigDecimal tdistance = new BigDecimal(distance);
            if (tdistance.intValue() > 1000) {
                tdistance = tdistance.divide(new BigDecimal("1000"));
                String tmp = tdistance.setScale(reserveBit, RoundingMode.HALF_UP).toString();
                return tmp + "km";
            } else if (1000 > tdistance.intValue() && tdistance.intValue() > 100) {
                return String.valueOf(tdistance.intValue()) + "m";
            } else {
                return String.valueOf(tdistance.intValue()) + "m";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

    }

    /**
     * Above 1000 the value is shown in 千米 with two decimals. 101 to 999 gives whole 米. 100 or
     * less, and also exactly 1000, gives "< N米". Unparseable input gives "0".
     */
    public static String formatDistanceAutoScale(String distance) {
        try {
            BigDecimal tdistance = new BigDecimal(distance);
            if (tdistance.intValue() > 1000) {
                tdistance = tdistance.divide(new BigDecimal("1000"));
                String tmp = tdistance.setScale(2, RoundingMode.HALF_UP).toString();
                return tmp + "千米";
            } else if (1000 > tdistance.intValue() && tdistance.intValue() > 100) {
                return String.valueOf(tdistance.intValue()) + "米";
            } else {
                return "< " + String.valueOf(tdistance.intValue()) + "米";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    /**
     * Trims the URL and adds an "http" scheme to the two scheme-less short-link forms. Only URLs
     * with the listed prefixes are launched. One of two caller package names selects an explicit
     * target activity, and any other package leaves the intent implicit. Returns true once
     * startActivity has been called and false for non-matching URLs. Null arguments throw.
     */
    public static boolean jumpByScheme(String originUrl, String packagefrom) {
        if (AHBaseUtils.getInstance().getApplication() == null) {
            return false;
        }
        String url = originUrl.trim();
        if (url.startsWith("tb.cn/x/dd/")) {
            url = "http://" + url;
        }else if(url.startsWith("//tb.cn/x/dd/")){
            url = "http:" + url;
        }
        if (url.startsWith("taobaocoupon://") || url.startsWith("http://tb.cn/x/dd/") || url.startsWith("https://tb.cn/x/dd/")) {
            final Intent intent = new Intent();
            if (packagefrom.equals("com.mellazo.user")) {
                intent.setClassName("com.mellazo.user", "com.taobao.selvodor.activity.ActionViewDianReceiver");
            } else if (packagefrom.equals("com.briretec.manager")) {
                intent.setClassName("com.briretec.manager", "com.taobao.ecoupon.webview.BrowserActivity");
            }
            intent.setData(Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AHBaseUtils.getInstance().getApplication().getApplicationContext().startActivity(intent);
            return true;
        }
        return false;
    }

    // 不声明地重新抛出受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
