/*
 * Sends debug messages to the platform log and to a DebugLogger writing under the external
 * storage's UCDownloads folder, and every method does nothing unless DEBUG is true. Each sdLog
 * method logs the message, then write appends it through the shared logger while holding mLock. If
 * init was not called first, write creates the logger itself with ucm.log. commit flushes under
 * the same lock.
 */
package com.uc.util.base.log;

import android.os.Environment;

import com.uc.util.base.assistant.ExceptionHandler;

public class LoggerUtils {
    /**
     * An empty array is enough because it serves only as the monitor for writes and flushes.
     */
    private static final byte[] mLock = new byte[0];
    
    private static DebugLogger mLogger;
    
    private static boolean DEBUG;
    private static final String DEFAULT_TAG = "LoggerUtils";
    private static final String DEFAULT_MSG = "you don't input a msg";
    
    public static void init(String logFile) throws Throwable {
        if(DEBUG) {
            if (mLogger == null) {
                mLogger = new DebugLogger();
            }
            String logpath = com.alibaba.wireless.security.aopsdk.replace.android.os.Environment.getExternalStorageDirectory().getPath() + "/UCDownloads/";
            mLogger.setLogPathAndFileName(logpath, logFile);
            mLogger.setMaxLinesForFlush(50);
        }
    }
    
    public static void commit() {
        if(DEBUG) {
            synchronized (mLock) {
                try {
                    // No flush happens when the storage state is null, and an exception from flush
                    // goes to the fatal handler instead of to the caller.
                    if (Environment.getExternalStorageState() != null) {
                        mLogger.flush();
                    }
                } catch (Exception e) {
                    ExceptionHandler.processFatalException(e);
                }
            }
        }
    }
    
    public static void sdLogV(String tag, String msg) throws Throwable {
        if (DEBUG) {
            setEmptyTagMsg(tag, msg);
            Log.v(tag, msg);
            write(msg);
        }
    }
    
    public static void sdLogD(String tag, String msg) throws Throwable {
        if (DEBUG) {
            setEmptyTagMsg(tag, msg);
            Log.d(tag, msg);
            write(msg);
        }
    }
    
    public static void sdLogE(String tag, String msg) throws Throwable {
        if (DEBUG) {
            setEmptyTagMsg(tag, msg);
            Log.e(tag, msg);
            write(msg);
        }
    }
    
    private static void setEmptyTagMsg(String tag, String msg) {
    }
    
    private static void write(String s) throws Throwable{
        synchronized (mLock) {
            if(mLogger == null) {
                // Holding mLock here means threads racing on their first write build the logger
                // only once.
                init("ucm.log");
            }
            mLogger.writeLog(s);
        }
    }
}
