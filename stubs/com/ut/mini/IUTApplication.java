// Stand-in for UT's application description (outside tracking SDK).
package com.ut.mini;

public interface IUTApplication {
    String getUTAppVersion();
    String getUTChannel();
    boolean isUTLogEnable();
    boolean isUTCrashHandlerDisable();
    boolean isAliyunOsSystem();
    com.ut.mini.crashhandler.IUTCrashCaughtListner getUTCrashCraughtListener();
    com.ut.mini.core.sign.IUTRequestAuthentication getUTRequestAuthInstance();
}
