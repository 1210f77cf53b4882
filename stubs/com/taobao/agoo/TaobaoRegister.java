// Stand-in for the Agoo push SDK's registration (outside push gateway): registers this device locally (a token made
// from the app key and the device id), keeps the alias and the message service, and records dismissed messages.
package com.taobao.agoo;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class TaobaoRegister {
    private static int env;
    private static String deviceToken;
    private static String alias;
    private static String msgReceiveService;
    /** Message ids the user dismissed, oldest first. */
    public static final List<String> dismissed = new ArrayList<>();

    public static void setEnv(Context context, int environment) {
        env = environment;
    }

    public static synchronized void register(Context context, String tag, String appKey, String appSecret, String ttid,
                                             IRegister callback) {
        if (TextUtils.isEmpty(appKey)) {
            if (callback != null) callback.onFailure("-1", "appKey is empty");
            return;
        }
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The token is derived here at once and passed to the callback synchronously, whereas the
        // Agoo SDK gets it from its push gateway and answers the callback later.
        deviceToken = UUID.nameUUIDFromBytes((appKey + "|" + device + "|" + env).getBytes(StandardCharsets.UTF_8)).toString();
        if (callback != null) callback.onSuccess(deviceToken);
    }

    public static synchronized boolean isRegisterSuccess() {
        return deviceToken != null;
    }

    public static synchronized void setAlias(Context context, String newAlias, ICallback callback) {
        if (deviceToken == null || TextUtils.isEmpty(newAlias)) {
            if (callback != null) callback.onFailure("-2", deviceToken == null ? "not registered" : "alias is empty");
            return;
        }
        alias = newAlias;
        if (callback != null) callback.onSuccess();
    }

    public static synchronized void removeAlias(Context context, ICallback callback) {
        alias = null;
        if (callback != null) callback.onSuccess();
    }

    public static synchronized String getAlias() {
        return alias;
    }

    public static synchronized void setAgooMsgReceiveService(String serviceClassName) {
        msgReceiveService = serviceClassName;
    }

    public static synchronized String getAgooMsgReceiveService() {
        return msgReceiveService;
    }

    public static synchronized void dismissMessage(Context context, String messageId, String extData) {
        // In this stub a dismissal is only kept in this in-memory list, whereas the Agoo SDK
        // reports it to its gateway.
        dismissed.add(messageId);
    }
}
