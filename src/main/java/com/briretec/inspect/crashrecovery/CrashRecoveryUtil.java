/*
 * Keeps a record of the last crash in shared preferences and takes recovery steps when the same
 * crash repeats. The throwable is stored as Base64 text of its Java serialization, together with
 * an occurrence count. saveCrashCount compares the new throwable's stack trace with the stored one
 * and saves either the old count plus one or 1. startRecover reads that count again through
 * CleanThread: a count of 1 clears the WebView cache, 2 or more deletes most of the app data
 * directory, and a toast follows in non-debug builds.
 */
package com.briretec.inspect.crashrecovery;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.Toast;

import com.briretec.client.uitils.ThreadManager;
import com.taobao.selvodor.GlobalConfig;
import com.taobao.diandian.util.AHLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;

class CrashRecoveryUtil {

    private Context context;
    /**
     * Created on the first getInstance call; later calls ignore their argument and keep the first
     * application.
     */
    private static CrashRecoveryUtil instance;

    private CrashRecoveryUtil(Application application) {
        this.context = application;
    }

    /**
     * 将Object转成String
     */
    private static String Object2String(Object obj) {
        String productBase64 = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(obj);

            // String2Object decodes with the same Base64.DEFAULT flag, so the two methods
            // round-trip.
            productBase64 = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
            oos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Stays null if serialization throws, for example a NotSerializableException from a field
        // of the throwable.
        return productBase64;
    }

    /**
     * 将String转成Object
     */
    public static Object String2Object(String objectString) {
        Object object = null;
        // TextUtils.isEmpty covers both null and "", so a missing preference yields null.
        if (TextUtils.isEmpty(objectString)) {
            return null;
        }
        byte[] objectBytes = Base64.decode(objectString.getBytes(), Base64.DEFAULT);
        ByteArrayInputStream bais = new ByteArrayInputStream(objectBytes);
        try {
            ObjectInputStream ois = new ObjectInputStream(bais);
            // Any failure here, including a class that no longer matches the stored bytes, is
            // printed and the method returns null.
            object = ois.readObject();
            ois.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    public static CrashRecoveryUtil getInstance(Application application) {
        if (instance == null) {
            instance = new CrashRecoveryUtil(application);
        }

        return instance;
    }

    private void saveThrowableToSp(Throwable exception, int occurTimes) {
        SharedPreferences sp = context.getSharedPreferences(CrashHandler.SP_NAME
                , Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Each save replaces the previous record; only the last crash is kept.
        editor.putString(CrashHandler.KEY_LAST_EXCEPTION, Object2String(exception));
        editor.putInt(CrashHandler.KEY_OCCUR_TIMES, occurTimes);
        editor.apply();
    }

    private int throwableHisCount(Throwable exception) {
        int count = 0;
        try {
            SharedPreferences sp = context.getSharedPreferences(CrashHandler.SP_NAME
                    , Context.MODE_PRIVATE);
            String lastExceptionStr = sp.getString(CrashHandler.KEY_LAST_EXCEPTION, null);
            Throwable lastException = (Throwable) String2Object(lastExceptionStr);
            // deepEquals compares each StackTraceElement's class, method, file and line, so the
            // same crash site counts as a repeat even when the message differs.
            if (lastException != null && Arrays.deepEquals(lastException.getStackTrace(),
                    exception.getStackTrace())) {
                count = sp.getInt(CrashHandler.KEY_OCCUR_TIMES, 0);
                return count;
            } else {
                // 说明exception的堆栈不一样，属于新crash。
                return count;
            }
        } catch (Exception e) {

        }

        // Any failure while reading leaves count at 0, so the crash is treated as new.
        return count;
    }

    public void saveCrashCount(Throwable exception) {
        int count = throwableHisCount(exception);
        // Example: stored trace matches with count 2, so 3 is saved; a different trace gives 0, so
        // 1 is saved.
        saveThrowableToSp(exception, ++count);
    }

    public void startRecover(Throwable ex) {
        if (ex != null) {
            // run() is called directly, not start(), so the cleaning happens on the caller's
            // thread before startRecover returns.
            new CleanThread(ex, context).run();
        }
    }

    public class CleanThread extends Thread {

        private Throwable mThrowable = null;
        private Context mContext = null;

        public CleanThread(Throwable ex, Context context) {
            this.mThrowable = ex;
            this.mContext = context;
        }

        /*** 清理应用数据 */
        private void clearApplicationData() {
            File cacheDirectory = mContext.getCacheDir();
            // The parent of the cache directory is the app's data directory.
            File applicationDirectory = new File(cacheDirectory.getParent());
            if (applicationDirectory.exists()) {
                String[] fileNames = applicationDirectory.list();

                for (String fileName : fileNames) {
                    // Entries named "lib" and "files" are kept; every other entry is deleted.
                    if (!"lib".equals(fileName) && !"files".equals(fileName)) {
                        deleteFile(new File(applicationDirectory, fileName));
                    }
                }
            }
        }

        /*** 清理WebView缓存 */
        private void clearWebViewCache() {
            WebView webView = new WebView(mContext);
            webView.clearCache(true);
            webView.clearHistory();
            webView.destroy();
        }

        private void runOnMainThread() {
            // The toast is shown only when GlobalConfig reports a non-debug build.
            if (!GlobalConfig.isDebug()) {
                ThreadManager.post(2, new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, "清理完毕", Toast.LENGTH_SHORT).show();
                    }
                });
            }

        }

        public boolean deleteFile(File file) {
            boolean isDeleted = true;

            if (file != null) {
                // For a directory only its contents are deleted; the directory entry itself stays.
                if (file.isDirectory()) {
                    String[] children = file.list();
                    for (int i = 0; i < children.length; i++) {
                        // The recursive call comes before && so every child is still tried after
                        // one fails, and a single failure makes the result false.
                        isDeleted = deleteFile(new File(file, children[i])) && isDeleted;
                    }
                } else {
                    isDeleted = file.delete();
                }
            }

            return isDeleted;
        }

        @Override
        public void run() {
            boolean triedCache = false;
            boolean triedData = true;
            try {
                int count = throwableHisCount(mThrowable);
                // The count is read again here after saveCrashCount stored it; for example, the
                // first crash at a site gives 1 and a second crash at the same site gives 2.
                if (count == 1) {
                    clearWebViewCache();
                    triedCache = true;
                    triedData = false;
                } else if (count >= 2) {
                    clearApplicationData();
                    triedData = true;
                    triedCache = false;
                } else {
                    // A count of 0 means the stored record is missing, unreadable or from a
                    // different stack, and nothing is cleared.
                    triedData = false;
                }

                AHLog.Logi(CrashHandler.TAG, "CleanThread -- run, didClearCache =  " + triedCache + ", didClearData = " + triedData + ", hisCount:" + count);

                runOnMainThread();
            } catch (Exception e) {
                e.printStackTrace();
                e.toString();

                // The toast is also posted after a failure, so the user sees it on either path.
                runOnMainThread();
            }

        }
    }
}
