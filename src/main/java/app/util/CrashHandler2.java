/*
 * Process-wide crash handler that, once installed with init, appends a crash report to a log file
 * on external storage. uncaughtException runs handleException, which gathers app version and Build
 * fields into the shared deviceInfo map and writes the report. The crash then goes to the
 * previously installed handler or, when there was none, the handler waits and kills the process.
 * init must run before any crash, since collectDeviceInfo needs its Context.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class CrashHandler2 implements Thread.UncaughtExceptionHandler {
    /**
     * A single eagerly created instance; getInstance returns it.
     */
    public static CrashHandler2 INSTANCE = new CrashHandler2();
    /**
     * Filled by collectDeviceInfo and read by saveCrashLog; keys are overwritten, not cleared,
     * between crashes.
     */
    public Map<String, String> deviceInfo = new HashMap<String, String>();
    public Context mContext;
    public Thread.UncaughtExceptionHandler defaultHandler;
    public static CrashHandler2 getInstance() {
        return INSTANCE;
    }

    public final boolean handleException(final Throwable ex) {
        if (ex == null)
            return false;
        collectDeviceInfo(mContext);
        saveCrashLog(ex);
        // Both branches return false, so uncaughtException decides by defaultHandler alone.
        return false;
    }

    public final String saveCrashLog(Throwable ex) {

        String ErrorTxt = ex.getMessage();

        StringBuffer sb = new StringBuffer("\r\n\r\n\r\n");
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the +1; fields are not zero-padded, so minute 7
        // prints as 7, not 07.
        String strDateTime = calendar.get(Calendar.YEAR)
                + "-"
                + (calendar.get(Calendar.MONTH) + 1)
                + "-"
                + calendar.get(Calendar.DAY_OF_MONTH)
                + " "
                + calendar.get(Calendar.HOUR_OF_DAY)
                + ":"
                + calendar.get(Calendar.MINUTE)
                + ":"
                + calendar.get(Calendar.SECOND);

        sb.append("************************************************"
                + strDateTime
                + "****************************************\r\n");
        sb.append("\r\n");
        for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key + "=" + value + "\n");
        }
        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);

        // Each nested cause is printed again after the main trace, walking getCause until it is
        // null.
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        sb.append(writer.toString());
        try {
            String state = Environment.getExternalStorageState();
            // Nothing is written unless external storage is mounted, yet the file name is still
            // returned.
            if (state.equals(Environment.MEDIA_MOUNTED)) {
                String sdpath = com.alibaba.wireless.security.aopsdk.replace.android.os.Environment.getExternalStorageDirectory() + "";
                String path = sdpath + "/errorLog";
                File dirsFile = new File(path);
                if (!dirsFile.exists()) {
                    dirsFile.mkdir();
                }
                File file = new File(path + File.separator + "errorLog.txt");
                if (!file.exists()) {
                    file.createNewFile();
                }
                // Opened in append mode, so successive crashes accumulate in one file.
                FileWriter filerWriter = new FileWriter(file, true);

                filerWriter.write(sb.toString());
                filerWriter.close();

            }
        } catch (Exception ef) {
            // Any Exception while writing yields null; other throwables are rethrown unchecked.
            return null;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
        return "errorLog.txt";
    }

    public void init(Context context) {
        mContext = context;
        // The previous default handler is kept so crashes can be passed on to it.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public void collectDeviceInfo(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                String versionName = pi.versionName == null ? "null" : pi.versionName;
                String versionCode = pi.versionCode + "";
                deviceInfo.put("versionName", versionName);
                deviceInfo.put("versionCode", versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Each Build field is read statically; instance fields and null values throw and are
        // skipped by the empty catch.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                deviceInfo.put(field.getName(), field.get(null).toString());
                field.getName();
                field.get(null);

            } catch (Exception e) {
            }

        }

    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {

        // With a previous handler the crash is delegated; without one the process sleeps 3 seconds
        // and then kills itself.
        if (!handleException(ex) && defaultHandler != null) {

            defaultHandler.uncaughtException(thread, ex);

        } else {
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
            }
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }

    }

    // 不声明受检异常而原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
