/*
 * Keeps process-wide static state (context, version, ttid and environment mode) and builds the
 * inner Mtop instance from it. Call init before getInnerInstance, or the instance gets empty
 * version and ttid strings and a null context. switchEnvMode replaces the context and records the
 * mode, then applies that mode to the inner instance.
 */
package com.uc.mtop;

import android.content.Context;

import anet.channel.util.ALog;

import com.uc.mtop.log.MtopLog;

import mtopsdk.common.util.TBSdkLog;
import mtopsdk.mtop.domain.EnvModeEnum;
import mtopsdk.mtop.global.MtopConfig;
import mtopsdk.mtop.intf.Mtop;
import mtopsdk.mtop.intf.MtopSetting;

public class MtopHelper {
    private static String sTTId = "";

    private static String sVersion = "";
    
    private static Context sContext;
    /**
     * Stays ONLINE until switchEnvMode changes it, and isPrepareEnvMode reads it.
     */
    private static EnvModeEnum sMode = EnvModeEnum.ONLINE;
    
    public static void enableLogcat() {
        TBSdkLog.setTLogEnabled(false);
        TBSdkLog.setPrintLog(true);
        TBSdkLog.setLogEnable(TBSdkLog.LogEnable.DebugEnable);
        ALog.setUseTlog(false);       
    }
    
    public static Context getContext() {
        return sContext;
    }
    
    public static EnvModeEnum getEnvMode() {
        return sMode;
    }
    
    /**
     * @return 获取Mtop内部实例
     */
    public static Mtop getInnerInstance() {
        // Runs on every call, before Mtop.instance is asked for the instance.
        MtopSetting.setAppKeyIndex(MtopConst.INSTANCE_INNER, 0, 2);
        MtopSetting.setAppVersion(MtopConst.INSTANCE_INNER, sVersion);
        return Mtop.instance(MtopConst.INSTANCE_INNER, getContext(), sTTId);
    }
    
    public static String getTTID() {
        return sTTId;
    }
    
    public static String getVersion() {
        return sVersion;
    }
    
    public static void init(Context context, String version, String ttid) {
        sVersion = version;
        sTTId = ttid;
        sContext = context;
        MtopConfig.logAdapterImpl = new MtopLog();     // 日志实现
        // The same MtopLog object goes to both MtopConfig and TBSdkLog.
        TBSdkLog.setLogAdapter(MtopConfig.logAdapterImpl);

    }
    
    public static boolean isPrepareEnvMode() {
        return sMode.equals(EnvModeEnum.PREPARE);
    }
    
    public static void switchEnvMode(Context context, boolean isPrepare) {
        sContext = context;
        if (isPrepare) {
            sMode = EnvModeEnum.PREPARE;
        } else {
            sMode = EnvModeEnum.ONLINE;
        }
        // Goes through getInnerInstance, which reapplies the app key index and version before the
        // mode is switched.
        getInnerInstance().switchEnvMode(sMode);
    }
}
