/*
 * Connects push delivery to the app's notice pipeline. initPush builds the third-party channel
 * config from the business environment and security-guard extras, then registers the device. On
 * success it binds the logged-in user, and in the main process it calls initNotice. initNotice
 * registers four consumers and a notice listener that groups notices by bizType and dispatches
 * each group to NoticeManager. It also adds a push listener that parses each message and forwards
 * it to the notice handler. initConfig registers the click handler that waits for boot.
 */
package com.briretec.inspect.push;

import android.app.Application;
import android.text.TextUtils;

import com.briretec.client.AHPushLog;
import com.briretec.client.PushConstant;
import com.briretec.client.PushListener;
import com.briretec.client.accs.AccsHelper;
import com.briretec.client.ahpush.AHPushRegister;
import com.briretec.client.callback.IPushChannelCallback;
import com.briretec.client.handler.AHPushListenerMgr;
import com.briretec.client.model.AHPushMessage;
import com.briretec.client.model.PushBaseModel;
import com.briretec.client.model.PushChannelConfig;
import com.briretec.client.uitils.SecurityGuardUtil;
import com.briretec.im.AHIMNoticeEngine;
import com.briretec.im.AHNoticeConfigManager;
import com.briretec.im.interfaces.AHIMNoticeListener;
import com.briretec.im.model.AHIMNotice;
import com.briretec.im.push.AHNoticeAgooHandler;
import com.briretec.inspect.boot.AppConfig;
import com.briretec.inspect.runtime.RuntimeSettings;
import com.briretec.llm.assistant.main.notice.DxConsumer;
import com.briretec.llm.assistant.main.notice.NoticeManager;
import com.briretec.llm.assistant.main.notice.OpenNotificationConsumer;
import com.briretec.llm.assistant.main.notice.RouterConsumer;
import com.briretec.llm.assistant.main.notice.ToastConsumer;
import com.taobao.selvodor.GlobalConfig;
import com.taobao.diandian.util.AHLog;
import com.taobao.login4android.Login;
import com.taobao.mobile.dipei.util.GetAppKeyFromSecurity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PushManager {

    private static final String TAG = "PushManager";

    public static final String NOTICE_DOMAIN = "AIC_DOCTOR";

    // 避免重复初始化
    private static boolean noticeInited = false;

    /**
     * Each call builds a new AicPushIntentHandler, which subscribes itself to EventBus in its
     * constructor, and hands it to the listener manager.
     */
    public static void initConfig() {
        AHPushListenerMgr.getInstance().registerListener(new AicPushIntentHandler());
    }

    public static void initNotice() {
        // The flag is set before any registration, so a call that throws partway through still
        // leaves it set, and later calls return early.
        if (noticeInited) {
            return;
        }
        noticeInited = true;
        // 消费端需要初始化
        NoticeManager.INSTANCE.registerConsumer(new DxConsumer());
        NoticeManager.INSTANCE.registerConsumer(new OpenNotificationConsumer());
        NoticeManager.INSTANCE.registerConsumer(new ToastConsumer());
        NoticeManager.INSTANCE.registerConsumer(new RouterConsumer());
        AHNoticeConfigManager.getInstance().setLoopQueryNewMsg(3600);
        // 初始化消息接收拉取通道
        AHIMNoticeEngine.getNoticeService().addNoticeListener(NOTICE_DOMAIN, NOTICE_DOMAIN, new AHIMNoticeListener() {
            @Override
            public void onNotice(List<AHIMNotice> notices) {
                // 按bizType分组后分发
                LinkedHashMap<String, List<String>> noticeMap = new LinkedHashMap<String, List<String>>();
                for (AHIMNotice notice : notices) {
                    // Null notices and notices with an empty bizType are dropped; content is not
                    // checked, so a null content is still added to its group.
                    if (notice == null || TextUtils.isEmpty(notice.bizType)) {
                        continue;
                    }
                    // LinkedHashMap keeps first-seen type order; for example, notices A(c1),
                    // B(c2), A(c3) dispatch as A with [c1, c3] and then B with [c2].
                    List<String> typeContents = noticeMap.get(notice.bizType);
                    if (typeContents == null) {
                        typeContents = new ArrayList();
                        noticeMap.put(notice.bizType, typeContents);
                    }
                    typeContents.add(notice.content);
                }
                for (Map.Entry<String, List<String>> typeEntry : noticeMap.entrySet()) {
                    try {
                        // Each group is dispatched in its own try block, so an exception from one
                        // bizType is logged and the remaining groups are still dispatched.
                        NoticeManager.INSTANCE.dispatch(typeEntry.getKey(), typeEntry.getValue());
                    } catch (Exception e) {
                        AHLog.Loge(TAG, "dispatch notice exception:" + e);
                    }
                }
            }
        });

        // 接收推送消息并转发给消息通道
        AHPushListenerMgr.getInstance().registerListener(new PushListener() {
            @Override
            public PushBaseModel preHandlerModel(PushBaseModel baseModel) {
                // The model is passed through unchanged before onMessage.
                return baseModel;
            }

            @Override
            public void onMessage(PushBaseModel baseModel) {
                try {
                    AHLog.Logi(TAG, "onMessage:" + baseModel.messageId + " " + baseModel.taskId + " " + baseModel.content);
                    // Parse and send errors are caught and printed, so a malformed message does
                    // not escape the listener.
                    AHPushMessage msg = AHPushMessage.parse(baseModel.messageId, baseModel.taskId, baseModel.content);
                    AHNoticeAgooHandler.sendMsg(msg);
                } catch (Exception e) {
                    // ignore
                    e.printStackTrace();
                }
            }
        });
    }

    public static void initPush(Application application) {
        AHPushLog.setIsPrintPushLog(true);

        // The flag is 1 when the business environment is "pre" or "pre_dev", otherwise 0, and it
        // becomes the last argument of the channel config build.
        int msgPush_env = TextUtils.equals(AppConfig.getBizEnv(), "pre") || TextUtils.equals(AppConfig.getBizEnv(),
                "pre_dev") ? 1 : 0;
        // Both extras are read through the global application rather than the application
        // parameter; the first argument of each channel setter is passed as null.
        String xiaomi_appkey = SecurityGuardUtil.getExtraData(GlobalConfig.getApplication(), "xiaomi_appkey");
        String oppo_secret = SecurityGuardUtil.getExtraData(GlobalConfig.getApplication(), "oppo_secret");
        // 第三方推送配置
        PushChannelConfig channelConfig = new PushChannelConfig.Builder().setOppoChannel(null, oppo_secret)
                .setXiaomiChannel(null, xiaomi_appkey)
                .build(GetAppKeyFromSecurity.getAppKey(0), AppConfig.getTtid(), msgPush_env);

        // A registration failure is logged, and the notice channel below is still initialised.
        try {
            AHPushRegister.register(application, channelConfig, new IPushChannelCallback() {
                @Override
                public void onChannelCallback(PushConstant.channel iChannel) {

                }

                @Override
                public void onFailure(String errorCode, String errorMsg) {
                    AHLog.Logd(TAG, "onFailure errorMsg: " + errorMsg);
                }

                @Override
                public void onSuccess(String deviceToken) {
                    AHLog.Logd(TAG, "onSuccess token: " + deviceToken);
                    // The user is bound only when the session is valid and the user id is
                    // non-empty; otherwise the token is only logged.
                    if (Login.checkSessionValid()) {
                        if (!TextUtils.isEmpty(Login.getUserId())) {
                            AccsHelper.bindUser(Login.getUserId());
                        }

                    }
                }
            });
        } catch (Exception e) {
            AHLog.Loge(TAG, "register push exception:" + e);
        }
        // 仅主进程初始化消息通道
        if (RuntimeSettings.sIsMainProcess) {
            // Notice setup runs only in the main process, and initNotice's own flag turns any
            // repeat call into a no-op.
            initNotice();
        }
    }
}
