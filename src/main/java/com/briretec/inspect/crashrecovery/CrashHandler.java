/*
 * Replaces the process default uncaught-exception handler and keeps the previous one. init stores
 * the previous handler, installs this one and starts a background check of the crash record kept
 * in shared preferences. On a crash, uncaughtException triggers a trace upload, pops the page
 * stack, records the throwable and its repeat count through CrashRecoveryUtil, opens
 * CrashHandleActivity with the throwable and, after three seconds, passes the crash on to the
 * previous handler. The preference file name and keys defined here are also used by
 * CrashRecoveryUtil.
 */
package com.briretec.inspect.crashrecovery;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.briretec.client.global.PageStack;
import com.briretec.client.tracelog.TraceLog;
import com.taobao.selvodor.GlobalConfig;
import com.taobao.diandian.util.AHLog;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    public static final String TAG = "CrashHandler";
    public static final String SP_NAME = "inspect_crash_recover";
    public static final String KEY_LAST_EXCEPTION = "lastException";
    public static final String KEY_UPLOAD_TIMES   = "uploadCrashTimes";
    public static final String KEY_OCCUR_TIMES    = "occurTimes";

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static CrashHandler INSTANCE = new CrashHandler();

    /**
     * 系统默认的UncaughtException处理类
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    private void clearAllActivity() {
        PageStack.getInstance().getDeep();
        PageStack.getInstance().popTo("end");
    }

    private void reportCrashInfo(final Application application) {
        // A new thread is used so that reading and deserializing the stored record does not block
        // init.
        Thread checkAndReportThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SharedPreferences sp = application.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
                    String throwableStr = sp.getString(KEY_LAST_EXCEPTION, null);
                    // String2Object returns null for a missing or undecodable value, so when no
                    // record exists nothing is done.
                    Throwable lastException = (Throwable) CrashRecoveryUtil.String2Object(throwableStr);
                    if (lastException != null) {
                        int occurTimes = sp.getInt(KEY_OCCUR_TIMES, 0);
                        int uploadTimes = sp.getInt(KEY_UPLOAD_TIMES, 0);
                        AHLog.Logi(TAG, "reportCrashInfo run() occurTimes = " + occurTimes + ", uploadCrashTimes = " + uploadTimes);
                        // Example: occurTimes 3 and uploadTimes 1 sets uploadTimes to 3;
                        // occurTimes 1 and uploadTimes 2 resets it to 0; equal counts leave it
                        // unchanged.
                        if (occurTimes >= 1 && uploadTimes < occurTimes) {
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putInt(KEY_UPLOAD_TIMES, occurTimes);
                            editor.apply();
                        } else if (occurTimes == 1 && uploadTimes > occurTimes) {
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putInt(KEY_UPLOAD_TIMES, 0);
                            editor.apply();
                        }
                    }
                } catch (Throwable e) {
                    // Failures are only printed, so init still finishes.
                    e.printStackTrace();
                }

            }
        });
        checkAndReportThread.start();
    }

    /**
     * The previous handler must be read before this one is installed, otherwise
     * getDefaultUncaughtExceptionHandler would return this handler.
     */
    public void init(Application application) {
        //先保存系统级的异常处理器
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        //再设置自定义异常处理器
        Thread.setDefaultUncaughtExceptionHandler(this);

        //检查上次记录的崩溃信息
        reportCrashInfo(application);
    }

    /**
     * 当uncaughtException发生时会自动转入此方法
     */
    @Override
    public void uncaughtException(@NonNull Thread thread, @NonNull Throwable ex) {
        TraceLog.getInstance().triggerUploadAll();

        clearAllActivity();

        // The application comes from GlobalConfig, not from the one passed to init.
        Application app = GlobalConfig.getApplication();
        //记录崩溃次数并打开崩溃页面
        CrashRecoveryUtil.getInstance(app).saveCrashCount(ex);
        Intent intent = new Intent(app, CrashHandleActivity.class);
        // NEW_TASK is required to start an activity from an application context; CLEAR_TASK starts
        // it in a fresh task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Bundle bundle = new Bundle();
        // Throwable implements Serializable, so the whole exception travels in the extras.
        bundle.putSerializable("crash", ex);
        intent.putExtras(bundle);
        app.startActivity(intent);

        try {
            // apply() writes preferences asynchronously, so this wait gives that write and the
            // activity start three seconds before control passes on.
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Null when no handler was installed before init; in that case handling ends here.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
