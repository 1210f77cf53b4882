/*
 * Sets up the TLog logging and upload library for the current process. initDebugLog stores the two
 * biz codes in SelvodorLogHelper and then calls postInit. postInit puts the remote debug service
 * id, the storage bucket name and the RSA key on the TLogInitializer singleton. It then builds
 * that singleton with info level, a "logs" directory, the process name, the app key and the
 * version, and attaches an uploader and a message sender last. The singleton fields are assigned
 * before builder(...).init() runs.
 */
package com.taobao.alijk.log;

import android.content.Context;

import com.briretec.client.system.ProcessUtil;
import com.taobao.selvodor.GlobalConfig;
import com.taobao.alijk.utils.JKHexUtil;
import com.taobao.android.tlog.message.TLogMessage;
import com.taobao.android.tlog.uploader.TLogUploader;
import com.taobao.diandian.util.SelvodorLogHelper;
import com.taobao.login4android.Login;
import com.taobao.mobile.dipei.util.GetAppKeyFromSecurity;
import com.taobao.tao.log.LogLevel;
import com.taobao.tao.log.TLogInitializer;
import com.ut.device.UTDevice;

/**
 * log外发
 */
public class DebugLogRegister {
    private static String TAG = "DebugLogRegister";

    /**
     * The two biz codes go into static fields of SelvodorLogHelper before TLog is set up. Each call
     * overwrites the values from the previous call.
     */
    public static void initDebugLog(Context context, String ACCS_RSA_KEY, String bizCodeError, String bizCodeFeedback) {

        SelvodorLogHelper.TLOG_UPLOAD_BIZ_CODE_ERROR = bizCodeError;
        SelvodorLogHelper.TLOG_UPLOAD_BIZ_CODE_FEEDBACK = bizCodeFeedback;

        postInit(context, ACCS_RSA_KEY);
    }

    private static void postInit(Context context, String ACCS_RSA_KEY) {
        // Log level handed to the builder. The size cap given to the builder further down is 80 *
        // 1048576 = 83,886,080 bytes, that is 80 MiB.
        LogLevel logLevel = LogLevel.I;
        String processName = ProcessUtil.getCurrProcessName(context);

        String packageName = context.getPackageName();
        // The security key is the package name's bytes, in the platform default charset, turned
        // into a hex string.
        String new_packageName = JKHexUtil.bytesToHexString(packageName.getBytes());


        TLogInitializer.getInstance().accsServiceId = "ha-remote-debug";
        TLogInitializer.getInstance().ossBucketName = "motu-debug-log";
        //accs公钥
        TLogInitializer.getInstance().changeRsaPublishKey(ACCS_RSA_KEY);
        //init
        TLogInitializer.getInstance().builder(context, logLevel,
                "logs",
                processName, GetAppKeyFromSecurity.getAppKey(0), GlobalConfig.getVersion()
        ).setApplication(GlobalConfig.getApplication()).
                setSecurityKey(new_packageName).setUserNick(Login.getNick()).setAppId(GetAppKeyFromSecurity.getAppKey(0) + "@android").
                setUtdid(UTDevice.getUtdid(context)).
        setProcessName(processName).setLogMaxSize(80 * 1048576L)
                .init();
        // The uploader and message sender are attached to the singleton only after init() has
        // returned.
        TLogUploader tLogUploader = new TLogUploader();
        TLogInitializer.getInstance().setLogUploader(tLogUploader);

        TLogMessage tLogMessage = new TLogMessage();
        TLogInitializer.getInstance().setMessageSender(tLogMessage);
    }
}
