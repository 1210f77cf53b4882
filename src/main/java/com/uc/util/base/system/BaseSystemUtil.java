/*
 * Groups static Android helpers for system downloads, clipboard access, media and package lookups,
 * app running state, brightness and rotation settings, vibration, and install or uninstall
 * screens. Several methods take the application context from UtilsContext instead of a parameter.
 * Many of them report failure by returning a default value such as false, null, "" or -1, usually
 * after passing the exception to ExceptionHandler. getRunningState first looks for a task owned by
 * this package and only then asks getRuningStateByProcImportance to decide between foreground and
 * background. The String overload of installApkFile checks the name and delegates to the File
 * overload.
 */
package com.uc.util.base.system;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.DownloadManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.alibaba.wireless.security.aopsdk.replace.android.content.ContentResolver;
import com.alibaba.wireless.security.aopsdk.replace.android.provider.Settings;
import com.uc.util.base.assistant.ExceptionHandler;
import com.uc.util.base.assistant.UCAssert;
import com.uc.util.base.config.UtilsContext;
import com.uc.util.base.io.IoUtils;
import com.uc.util.base.reflect.ReflectionHelper;
import com.uc.util.base.string.StringUtils;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class BaseSystemUtil {

    /**
     * These are the results of getRunningState: ERROR for a null context, UNACTIVE when no
     * matching task or process is found, FG when a matching process has foreground importance, and
     * BG otherwise.
     */
    public static final byte APP_STATE_ERROR    = -1;
    public static final byte APP_STATE_UNACTIVE = 0;
    public static final byte APP_STATE_FG       = 1;
    public static final byte APP_STATE_BG       = 2;

    public static int currentTimeSeconds() {
        // Integer division truncates to whole seconds, e.g. 1699999999999 ms gives 1699999999.
        return (int) (System.currentTimeMillis() / 1000);
    }

    public static boolean downloadBySystem(String url, String filename) {
        Context context = UtilsContext.getAppContext();
        // Returns false without enqueueing when either string is empty or no application context
        // has been set.
        if (StringUtils.isEmpty(url) || StringUtils.isEmpty(filename) || context == null) {
            return false;
        }

        try {
            Uri uri = Uri.parse(url);
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            // The notification stays visible during the download and after it completes. The file
            // is saved under the public Downloads directory using filename, and the URL is shown
            // as the description.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setTitle(filename);
            request.setDescription(url);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
            downloadManager.enqueue(request);
            return true;
        } catch (Exception e) {
            // Any failure, such as a bad URI or a missing service, is swallowed and reported only
            // as false.
            return false;
        }
    }

    public static String getClipboardText(Context context) throws Throwable {
        // Starts as "" so callers get an empty string rather than null when there is no context,
        // no clipboard, no text, or an exception.
        String text = "";
        if (context != null) {
            try {
                ClipboardManager clipboardManager = (ClipboardManager) context
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboardManager != null && clipboardManager.hasText()) {
                    // The text is read through a static wrapper that takes the manager as its
                    // argument.
                    text += com.alibaba.wireless.security.aopsdk.replace.android.text.ClipboardManager.getText(clipboardManager);
                }
            } catch (Exception e) {
                ExceptionHandler.processFatalException(e);
            }
        }
        return text;
    }

    public static String getCurrentProcessName(Context context) {
        return ProcessUtil.getCurrentProcessName(context);
    }

    public static long getFreeMemory() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        // Needs a non-null application context from UtilsContext. This line is outside any try
        // block.
        ActivityManager am = (ActivityManager) UtilsContext.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        am.getMemoryInfo(mi);
        // availMem is in bytes, and dividing by 1024*1024 gives whole megabytes, e.g. 1610612736
        // bytes gives 1536.
        return mi.availMem / (1024 * 1024);
    }

    public final static int getIMEHeight(Context context) throws Throwable {
        // context must be an Activity, otherwise the cast throws ClassCastException.
        Activity activity = (Activity) context;
        View decorView = activity.getWindow().getDecorView();
        if (decorView == null) {
            return -1;
        }

        Rect r = new Rect();
        decorView.getWindowVisibleDisplayFrame(r);
        // The visible display frame excludes the area covered by windows such as the soft
        // keyboard. Decor height minus visible height gives the covered height, e.g. 2000 - 1200 =
        // 800.
        return decorView.getHeight() - com.alibaba.wireless.security.aopsdk.replace.android.graphics.Rect.height(r);
    }

    public static String getImageRealPathFromURI(Uri contentUri) throws Throwable {
        String path = "";
        Context context = UtilsContext.getAppContext();
        if (context != null) {
            Cursor cursor = null;
            try {
                // Only the DATA column is projected, and the path is read from the first row.
                String[] proj = { MediaStore.Images.Media.DATA };
                cursor = com.alibaba.wireless.security.aopsdk.replace.android.content.ContentResolver.query(context
                        .getContentResolver(), contentUri, proj, null, null, null);
                if (cursor != null) {
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    // On an empty cursor, moveToFirst returns false and getString throws. The
                    // handler catches this and path stays "".
                    cursor.moveToFirst();
                    path = cursor.getString(column_index);
                }
            } catch (Exception e) {
                ExceptionHandler.processFatalException(e);
            } finally {
                // The cursor is closed on every path, including after an exception.
                IoUtils.safeClose(cursor);
            }
        }
        return path;
    }

    public static Bitmap getInstalledAppIcon(Context context, String pkg) {
        // A null, empty or whitespace-only package name returns null before the PackageManager is
        // consulted.
        if (context == null || pkg == null || "".equals(pkg.trim())) {
            return null;
        }

        PackageManager pm = context.getPackageManager();
        try {
            Drawable drawable = pm.getApplicationIcon(pkg);
            // Only a BitmapDrawable icon yields a Bitmap. Other drawable types, and a missing
            // package, return null.
            if (drawable instanceof BitmapDrawable) {
                return ((BitmapDrawable) drawable).getBitmap();
            }
        } catch (Throwable e) {
            ExceptionHandler.processFatalException(e);
        }
        return null;
    }

    public static Bitmap getMmsImageBitmap(Uri uri) {
        Bitmap bitmap = null;
        Context context = UtilsContext.getAppContext();
        if (context != null) {
            InputStream is = null;
            try {
                is = context.getContentResolver().openInputStream(uri);
                // decodeStream returns null for data it cannot decode. Open failures go to the
                // handler and also leave null.
                bitmap = BitmapFactory.decodeStream(is);
            } catch (Throwable e) {
                ExceptionHandler.processFatalException(e);
            } finally {
                // The stream is closed whether decoding succeeded or not.
                IoUtils.safeClose(is);
            }
        }
        return bitmap;
    }

    public static PackageInfo getPackageInfo(String packageName, int flag) {
        PackageInfo pi = null;
        try {
            // Returns null when the package is not found or there is no application context. Both
            // cases are caught as Throwable and reported.
            pi = UtilsContext.getAppContext().getPackageManager().getPackageInfo(packageName, flag);
        } catch (Throwable e) {
            ExceptionHandler.processFatalException(e);
        }
        return pi;
    }

    /**
     * 获取选择的媒体文件
     *
     * @return String(文件真实路径)
     */
    public static String getRealPathFromURI(Uri contentUri) throws Throwable {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            Context context = UtilsContext.getAppContext();
            if (context == null)
                return "";
            android.content.ContentResolver resolver = context.getContentResolver();
            if (resolver == null)
                return "";
            // The query goes through the same static wrapper as getImageRealPathFromURI, with the
            // resolver as its first argument.
            cursor = com.alibaba.wireless.security.aopsdk.replace.android.content.ContentResolver.query(resolver, contentUri, proj, null, null, null);
            if (cursor != null) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                return cursor.getString(column_index);
            }
            return "";
        } catch (Exception e) {
            // Unlike getImageRealPathFromURI, any exception here, such as a missing DATA column or
            // an empty cursor, falls back to the path part of the URI instead of "".
            String childPath = contentUri.getPath();
            return childPath;
        } finally {
            // finally runs after the return value is computed, so the cursor is closed even when
            // its string is being returned.
            IoUtils.safeClose(cursor);
        }
    }

    /**
     * Walks every running process and counts a process only while its pkgList entries equal this
     * app's package. It returns FG as soon as a matching process has foreground importance.
     * Otherwise it returns BG if any entry matched and UNACTIVE if none did.
     */
    private static byte getRuningStateByProcImportance(Context context) {
        if (null == context) {
            return APP_STATE_ERROR;
        }

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses;

        byte result = APP_STATE_UNACTIVE;

        if (am != null && (appProcesses = am.getRunningAppProcesses()) != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                String[] pkgNameList = appProcess.pkgList;

                if (pkgNameList != null) {
                    // scans the package list only while the entries match this app's package
                    for (String pkgName : pkgNameList) {
                        if (!StringUtils.equals(pkgName, context.getPackageName())) {
                            break;
                        }
                        // Importance belongs to the whole process, so repeating this check for
                        // each matching entry does not change the outcome.
                        if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                            return APP_STATE_FG;
                        }
                        result = APP_STATE_BG;
                    }
                }
            }
        }
        return result;
    }

    /**
     * 获取当前应用运行状态
     */
    public static byte getRunningState(Context context) {
        if (context == null) {
            // A null context trips the assertion before ERROR is returned.
            UCAssert.fail();
            return APP_STATE_ERROR;
        }

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfos;
        byte result = APP_STATE_UNACTIVE;

        // Looks at up to 100 running tasks.
        if (am != null && (taskInfos = am.getRunningTasks(100)) != null) {
            for (ActivityManager.RunningTaskInfo info : taskInfos) {
                if (info == null) {
                    continue;
                }

                ComponentName topActivity = info.topActivity;
                ComponentName baseActivity = info.baseActivity;

                if (topActivity != null && baseActivity != null) {
                    String topPackageName = topActivity.getPackageName();
                    String basePackageName = baseActivity.getPackageName();

                    // 此 task 的栈底 activity 和栈顶 activity 和 context 是同一个包
                    if (StringUtils.isNotEmpty(topPackageName)
                            && topPackageName.equals(context.getPackageName())
                            && StringUtils.isNotEmpty(basePackageName)
                            && basePackageName.equals(context.getPackageName())) {
                        // The first task whose base and top activities both belong to this package
                        // decides the result. The process scan then gives FG or BG, and it can
                        // still give UNACTIVE.
                        result = getRuningStateByProcImportance(context);
                        break;
                    }
                }
            }
        }
        // Stays UNACTIVE when no task matches, or when the service or the task list is null.
        return result;
    }

    public static SimpleDateFormat getSimpleDateFormat(String fmt){
        return DateFormatUtil.getSimpleDateFormat(fmt);
    }

    public static int getSystemBrightness(Context context) throws Throwable {
        // context must be non-null because this call sits outside the try block.
        android.content.ContentResolver contentResolver = context.getContentResolver();

        int defVal = 0;
        try {
            // Returns the stored setting, or -1 when the key is absent. If the read throws, the
            // result is 0.
            defVal = Settings.System.getInt(contentResolver, "screen_brightness", -1);
        } catch (Exception e) {
            ExceptionHandler.processFatalException(e);
        }

        return defVal;
    }

    public static String getSystemCountry() {
        // The default locale's country code, which is empty when that locale has no country.
        return Locale.getDefault().getCountry();
    }

    public static String getSystemLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static boolean installApkFile(Context context, String fileName) {
        if (context == null || fileName == null || fileName.trim().length() == 0) {
            return false;
        }
        // Whitespace-only names are rejected before a File is created.
        return installApkFile(context, new File(fileName));
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        if (StringUtils.isEmpty(packageName)) {
            return false;
        }

        try {
            PackageManager pm = context.getPackageManager();
            // GET_UNINSTALLED_PACKAGES also matches packages that were uninstalled with their data
            // kept, so those count as installed. Any exception, including a null context, means
            // not installed.
            pm.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * 判断是否打了系统旋转锁
     *
     * @return true:系统打了旋转锁，禁止android自动旋转。false: 系统未打开旋转锁，跟随android自动旋转
     */
    public static boolean isSystemRotationLock() {
        Context context = UtilsContext.getAppContext();
        if (context != null) {
            try {
                int isRoateLock = Settings.System.getInt(UtilsContext.getAppContext().getContentResolver(),
                        "accelerometer_rotation",
                        -1);
                // accelerometer_rotation is 1 when auto-rotate is on. A value of 0, a missing key
                // (-1) or any other value counts as locked.
                return isRoateLock != 1;
            } catch (Throwable e) {
                ExceptionHandler.processFatalException(e);
            }
        }
        // Returns false both when there is no application context and when the read throws.
        return false;
    }

    public static void setAlarm(AlarmManager am, int type, long triggerAtMillis, PendingIntent operation) {
        if (null == am) {
            return;
        }
        // setAndAllowWhileIdle is looked up at runtime by name and by the parameter types int,
        // long and PendingIntent, rather than called directly.
        ReflectionHelper.invokeObjectMethod(am, "setAndAllowWhileIdle",
                new Class[]{int.class, long.class, PendingIntent.class},
                new Object[]{type, triggerAtMillis, operation});
    }

    public static boolean setBrightness(Window window, int iVal) {
        if (null == window) {
            return false;
        }

        try {
            WindowManager.LayoutParams localLayoutParams = window.getAttributes();
            // A negative value sets -1, which removes the window override so the system brightness
            // applies. Zero is raised to 1, giving about 0.0039 instead of 0. As another example,
            // 128 gives 128/255, about 0.502.
            if (iVal < 0) {
                localLayoutParams.screenBrightness = -1.0F;
            } else {
                if (iVal < 1)
                    iVal = 1;
                localLayoutParams.screenBrightness = (iVal / 255.0F);
            }
            // The modified attributes must be set back on the window for the change to take
            // effect.
            window.setAttributes(localLayoutParams);

        } catch (Exception e) {
            ExceptionHandler.processFatalException(e);
            return false;
        }
        return true;
    }

    public static void setClipboardText(Context context, String text) throws Throwable {
        if (context != null) {
            ClipboardManager clipboardManager = (ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboardManager != null) {
                try {
                    // Does nothing when the context or the clipboard service is null. Write
                    // failures go to the handler.
                    com.alibaba.wireless.security.aopsdk.replace.android.text.ClipboardManager.setText(clipboardManager, text);
                } catch (Exception e) {
                    ExceptionHandler.processFatalException(e);
                }
            }
        }
    }

    // 需要<uses-permission android:name="android.permission.VIBRATE" />
    public static void shortVibrate(Context context, int milliseconds) {
        // context must be non-null, and the manifest must hold the VIBRATE permission noted above.
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(milliseconds);
        }
    }

    public static boolean uninstallPackage(Context context, String packageName) {
        if (context == null || packageName == null || "".equals(packageName.trim())) {
            return false;
        }
        try {
            Uri uri = Uri.parse("package:" + packageName);
            Intent intent = new Intent(Intent.ACTION_DELETE, uri);
            // NEW_TASK is needed because the context may not be an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

        } catch (Exception e) {
            ExceptionHandler.processFatalException(e);
            return false;
        }
        // true means the uninstall screen was started, not that the package was removed.
        return true;
    }

    public static boolean installApkFile(Context context, File apk) {
        if (context == null || apk == null) {
            return false;
        }

        try {
            // A missing file returns false without starting anything.
            if (!apk.exists()) {
                return false;
            }

            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            intent.setAction(android.content.Intent.ACTION_VIEW);
            // A file URI with the APK MIME type asks the system to open the package installer for
            // this file.
            intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
            context.startActivity(intent);

        } catch (Exception e) {
            ExceptionHandler.processFatalException(e);
            return false;
        }
        // true means the install screen was started, not that the APK was installed.
        return true;
    }
}
