/*
 * Configures and starts TLog through a shared singleton, then gives access to log-file upload.
 * init checks every argument and derives a security key as the lowercase hex of the app's package
 * name. It then sets the remote service id, storage bucket and RSA key, builds and initializes
 * TLog, and finally attaches an uploader and a message sender. uploadLogFile only delegates to
 * TLogFileUploader.
 */
package com.briretec.client.ahlog;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.taobao.android.tlog.message.TLogMessage;
import com.taobao.android.tlog.uploader.TLogUploader;
import com.taobao.tao.log.LogLevel;
import com.taobao.tao.log.TLogInitializer;
import com.taobao.tlog.adapter.TLogFileUploader;

import java.util.Map;

public class AHLogRegister {

    private static AHLogRegister instance = new AHLogRegister();
    private static final String TAG = "AHLog";

    private static final char[] DIGITS_LOWER =
            {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    private static final char[] DIGITS_UPPER =
            {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * Emits two characters per byte, high nibble first. Masking after the byte widens to int keeps
     * negative values in range: byte -1 gives 0xf0 >>> 4 = 15 and then 15, which is "ff".
     */
    private char[] bytesToHex(byte[] data, char[] toDigits) {
        final int l = data.length;
        final char[] out = new char[l << 1];

        for (int i = 0, j = 0; i < l; i++) {
            out[j++] = toDigits[(0xf0 & data[i]) >>> 4];
            out[j++] = toDigits[0x0f & data[i]];
        }
        return out;
    }

    private String bytesToHexString(byte[] data, boolean toLowerCase) {
        // Null or empty input returns an empty string instead of reaching bytesToHex.
        if (data == null || data.length <= 0) {
            return "";
        }
        return new String(bytesToHex(data, toLowerCase ? DIGITS_LOWER : DIGITS_UPPER));
    }

    public static AHLogRegister getInstance() {
        return instance;
    }

    /**
     * 注册TLog
     *
     * @param application 上下文
     * @param level 日志级别
     * @param logdir 设置为utdid
     * @param privateKey rsa公钥
     * @param outPut 用于拼接appId
     */
    public void init(Application application, LogLevel level, String logdir, String logType, String privateKey, String outPut, String logDebug) {
        // Any null or empty argument stops registration with IllegalArgumentException before TLog
        // is touched.
        if (application == null|| TextUtils.isEmpty(outPut)||level==null ||TextUtils.isEmpty(logdir)
                ||TextUtils.isEmpty(logType)||TextUtils.isEmpty(privateKey) ||TextUtils.isEmpty(logDebug)) {
            throw new IllegalArgumentException("AHLog"+"  "+"Register"+"  "+"failure");
        } else {
            String packageName = application.getPackageName();
            // The package name's bytes in the platform default charset are hex-encoded, so package
            // "ab" gives "6162".
            String securityKey = bytesToHexString(packageName.getBytes(), true);
            TLogInitializer.getInstance().accsServiceId = "ha-remote-debug";
            TLogInitializer.getInstance().ossBucketName = "motu-debug-log";
            TLogInitializer.getInstance().changeRsaPublishKey(privateKey);
            // The builder gets the fixed directory "logs"; logdir is used only as the utdid, and
            // the app id becomes outPut plus "@android". The size limit is 80 MiB, which is
            // 83,886,080 bytes.
            TLogInitializer.getInstance().builder(application, level, "logs", logType, outPut, logDebug)
                    .setApplication(application)
                    .setAppId(outPut + "@" + "android")
                    .setSecurityKey(securityKey)
                    .setUtdid(logdir)
                    .setLogMaxSize(1024 * 1024 * 80L) // 日志文件大小限制
                    .init();
            // The uploader and message sender are attached only after init has run.
            TLogUploader mTLogUploader = new TLogUploader();
            TLogInitializer.getInstance().setLogUploader(mTLogUploader);
            TLogMessage mTLogMessage = new TLogMessage();
            TLogInitializer.getInstance().setMessageSender(mTLogMessage);
        }
    }

    /**
     * 上传日志
     *
     * @param context 上下文
     */
    public void uploadLogFile(Context context, String path,String user,Map<String, String> params) {
        TLogFileUploader.uploadLogFile(context,path,user,params);
    }
}
