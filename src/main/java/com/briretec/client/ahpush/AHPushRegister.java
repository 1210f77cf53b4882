/*
 * Registers the app with ACCS and with vendor push channels. In the main process only, register
 * first installs a broadcast receiver once. It then registers ACCS with the config's keys, names
 * TaobaoIntentService as the agoo message service, and hands AssistManager a callback with one
 * method per vendor. Each vendor method reports its channel to the caller, resolves credentials
 * where they apply (passed-in values first, config values as fallback), and reports any token it
 * gets to AssistManager. The Huawei, vivo and Honor branches catch errors from their token calls
 * instead of rethrowing them.
 */
package com.briretec.client.ahpush;

import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;

import com.briretec.client.AHPushLog;
import com.briretec.client.PushConstant;
import com.briretec.client.accs.AccsRegister;
import com.briretec.client.accs.model.AHAccsConfig;
import com.briretec.client.callback.IPushChannelCallback;
import com.briretec.client.model.PushChannelConfig;
import com.mellazo.user.PushMessageReceiver;
import com.mellazo.user.TaobaoIntentService;
import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;
import com.hihonor.push.sdk.HonorInstanceId;
import com.hihonor.push.sdk.common.data.ApiException;
import com.huawei.hms.aaid.HmsInstanceId;
import com.meizu.cloud.pushsdk.PushManager;
import com.taobao.accs.utl.UtilityImpl;
import com.taobao.agoo.TaobaoRegister;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.android.agoo.assist.AssistCallback;
import org.android.agoo.assist.AssistManager;

public class AHPushRegister {
    private static final String TAG = "AHPushRegister";

    public static void register(Context mContext, PushChannelConfig ahPushChannelConfig, IPushChannelCallback callback) throws Exception {
        AHPushLog.i(TAG, "register start");

        // The receiver is registered only in the main process; other processes go straight to ACCS
        // registration.
        if (UtilityImpl.isMainProcess(mContext)) {
            // The static flag makes repeated register calls install the receiver only once. It is
            // set only after registerReceiver returns, so a failed attempt is retried on the next
            // call.
            if (!PushMessageReceiver.sRegistered) {
                try {
                    PushMessageReceiver.sInstance = new PushMessageReceiver();
                    IntentFilter filter = new IntentFilter("com.briretec.push.ACTION_PUSH_MESSAGE");
                    // On Android 13 (API 33) and later, RECEIVER_NOT_EXPORTED stops other apps
                    // from sending to this receiver; older versions have no such flag and use the
                    // two-argument call.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        // The application context is used so the registration outlives a
                        // short-lived mContext such as an Activity.
                        mContext.getApplicationContext().registerReceiver(PushMessageReceiver.sInstance, filter, Context.RECEIVER_NOT_EXPORTED);
                    } else {
                        mContext.getApplicationContext().registerReceiver(PushMessageReceiver.sInstance, filter);
                    }
                    PushMessageReceiver.sRegistered = true;
                    AHPushLog.d("PushMessageReceiver->registered in main process ");
                } catch (Exception e) {
                    AHPushLog.d("PushMessageReceiver->register error: " + e.getMessage());
                }
            }
        }

        // ACCS is registered with the appkey, ttid, secret and environment from the config, and
        // callback is passed through.
        AccsRegister.register(mContext, new AHAccsConfig(ahPushChannelConfig.getAppkey(),ahPushChannelConfig.getTtid(),ahPushChannelConfig.getAppSecret(),ahPushChannelConfig.getEnv()), callback);
        TaobaoRegister.setAgooMsgReceiveService(TaobaoIntentService.class.getName());

        AssistManager.init(mContext, new AssistCallback() {
            @Override
            public void onRegisterXiaomi(Context context, String appid, String appkey) {
                // The channel is reported before any credential check, so the caller learns it
                // even when registration is skipped.
                callback.onChannelCallback(PushConstant.channel.xiaomi);
                String miAppId = appid;
                String miAppKey = appkey;
                // Passed-in values win and the config's Xiaomi id and key are fallbacks;
                // registration needs both to be non-empty.
                if (TextUtils.isEmpty(miAppId)) {
                    miAppId = ahPushChannelConfig.getmXmAppId();
                }
                if (TextUtils.isEmpty(miAppKey)) {
                    miAppKey = ahPushChannelConfig.getmXmAppKey();
                }
                AHPushLog.i(TAG, "onRegisterXiaomi:appId:" + miAppId + " appKey:" + miAppKey);
                if (!TextUtils.isEmpty(miAppId) && !TextUtils.isEmpty(miAppKey)) {
                    MiPushClient.registerPush(context, miAppId, miAppKey);
                }
            }

            @Override
            public void onRegisterHuawei(Context context, String appid) {
                callback.onChannelCallback(PushConstant.channel.huawei);
                String hwAppId = appid;
                if (TextUtils.isEmpty(hwAppId)) {
                    hwAppId = ahPushChannelConfig.getmHwAppId();
                }
                AHPushLog.i(TAG, "onRegisterHuawei:" + hwAppId);
                if (!TextUtils.isEmpty(hwAppId)) {
                    try {
                        // Fetches the token for scope "HCM" and forwards it to AssistManager; on
                        // ApiException the stack trace is printed and no token is reported.
                        String token = HmsInstanceId.getInstance(context).getToken(hwAppId, "HCM");
                        AssistManager.reportToken(token);
                    } catch (com.huawei.hms.common.ApiException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onRegisterFlyme(Context context, String appid, String appkey) {
                AHPushLog.i(TAG, "onRegisterFlyme");
                // Like Xiaomi, Flyme registers only when both the id and the key are non-empty
                // after the fallbacks.
                callback.onChannelCallback(PushConstant.channel.flyme);
                String meizuAppid = appid;
                String meizuAppkey = appkey;
                if (TextUtils.isEmpty(meizuAppid)) {
                    meizuAppid = ahPushChannelConfig.getmMzAppId();
                }
                if (TextUtils.isEmpty(meizuAppkey)) {
                    meizuAppkey = ahPushChannelConfig.getmMzAppKey();
                }

                if (!TextUtils.isEmpty(meizuAppkey) && !TextUtils.isEmpty(meizuAppid)) {
                    PushManager.register(context, meizuAppid, meizuAppkey);
                }
            }

            @Override
            public void onRegisterOppo(Context context, String appid, String appkey) {
                callback.onChannelCallback(PushConstant.channel.oppo);
                // Debug mode for the vendor SDK follows the app's FLAG_DEBUGGABLE bit.
                boolean debug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
                HeytapPushManager.init(context, debug);

                // Here appid is used as the app key and appkey as the secret; each falls back to
                // the config when empty.
                String oppoAppKey = appid;
                String oppoAppSecret = appkey;
                if (TextUtils.isEmpty(oppoAppKey)) {
                    oppoAppKey = ahPushChannelConfig.getmOppoAppKey();
                }
                if (TextUtils.isEmpty(oppoAppSecret)) {
                    oppoAppSecret = ahPushChannelConfig.getmOppoAppSecret();
                }
                AHPushLog.i(TAG, "onRegisterOppo:appKey:" + oppoAppKey);
                if (!TextUtils.isEmpty(oppoAppKey) && !TextUtils.isEmpty(oppoAppSecret)) {
                    HeytapPushManager.register(context, oppoAppKey, oppoAppSecret, new ICallBackResultService() {
                        @Override
                        public void onRegister(int code, String token) {
                            // The token is reported whatever the code value.
                            AssistManager.reportToken(token);
                        }

                        @Override
                        public void onUnRegister(int code) {
                        }

                        @Override
                        public void onSetPushTime(int code, String result) {
                        }

                        @Override
                        public void onGetPushStatus(int code, int status) {
                            AHPushLog.i("OppoRegisteronGetPushStatusi===" + code + ",---i1=" + status);
                        }

                        @Override
                        public void onGetNotificationStatus(int code, int status) {
                            AHPushLog.i("OppoRegisteronGetNotificationStatusi===" + code + ",---i1=" + status);
                        }
                    });
                }
            }

            @Override
            public void onRegisterVivo(Context context) {
                // The channel is reported before the config check that can end this method.
                callback.onChannelCallback(PushConstant.channel.vivo);
                if (!ahPushChannelConfig.isVivoChannelDisable()) {
                    return;
                }
                AHPushLog.i(TAG, "onRegisterVivo");
                // Any Throwable from initialize or turnOnPush is swallowed without logging.
                try {
                    PushClient.getInstance(context).initialize();
                    PushClient.getInstance(context).turnOnPush(new IPushActionListener() {
                        @Override
                        public void onStateChanged(int state) {
                            AHPushLog.i("onRegisterVivoonStateChanged===" + state);
                            // The registration id is reported only when the state is 0.
                            if (state == 0) {
                                AssistManager.reportToken(PushClient.getInstance(context).getRegId());
                            }
                        }
                    });
                } catch (Throwable throwable) {}
            }

            @Override
            public void onRegisterHonor(Context context) {
                try {
                    AHPushLog.i(TAG, "onRegisterHonor");
                    callback.onChannelCallback(PushConstant.channel.honor);
                    // The Honor token is read directly and reported. An ApiException is logged
                    // with its code and message; any other exception is printed.
                    String token = HonorInstanceId.getInstance(context).getPushToken();
                    AssistManager.reportToken(token);
                } catch (ApiException e) {
                    AHPushLog.e(TAG, "onRegisterHonor fail:errorCode=" + e.errorCode + " message=" + e.message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
