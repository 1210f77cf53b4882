/*
 * Lazily created singleton that turns login events and incoming push messages into push-service
 * actions. registerEventBus subscribes the instance to the EventBus, so onEvent receives each
 * LoginEvent. Login success leads to bindACCS, which hands off to AccsBinder.bind, and logout
 * unbinds the user through AccsHelper. In the matching process, registerAccsListener adds two push
 * listeners. The first decides whether each message shows a notification and then parses it and
 * rebroadcasts it locally as an Intent. The second is a PushIntentHandler.
 */
package com.taobao.alijk.accs;

import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.briretec.client.PushListener;
import com.briretec.client.accs.AccsHelper;
import com.briretec.client.global.PageStack;
import com.briretec.client.handler.AHPushListenerMgr;
import com.briretec.client.model.AHPushMessage;
import com.briretec.client.model.PushBaseModel;
import com.briretec.client.system.ProcessUtil;
import com.briretec.im.push.PushIntentHandler;
import com.taobao.selvodor.GlobalConfig;
import com.taobao.selvodor.push.agoo.AgooMsgParser;
import com.taobao.diandian.util.AHLog;
import com.taobao.login4android.broadcast.LoginAction;
import com.taobao.mobile.dipei.login.LoginEvent;
import com.taobao.mobile.dipei.util.GetAppKeyFromSecurity;
import com.taobao.tao.log.TLog;

import de.greenrobot.event.EventBus;

import java.util.Map;

public class AccsManager {
    public static final String TAG = "AccsManager";
    /**
     * Set once by getInstance and never reset.
     */
    private static AccsManager sInstance = null;

    /**
     * The first null check skips the lock once the instance exists, and the second check inside
     * the lock stops two threads that both saw null from building two instances.
     */
    public static AccsManager getInstance() {
        if (sInstance == null) {
            synchronized (AccsManager.class) {
                if(sInstance == null){
                    sInstance = new AccsManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Kept for callers only; the body is empty and the map is ignored.
     */
    @Deprecated
    public void setAccsParaMap(Map<String, String> paramMap) {
    }

    private AccsManager() {
        TLog.logi(TAG, "init AccsManager");
    }

    /**
     * Does nothing until getInstance() has created sInstance. Push listeners are added only when
     * the process name equals "com.briretec.manager". Any other process, or an empty name, stops
     * after the event-bus call.
     */
    public void registerEventBus(){
        if (sInstance == null) {
            return;
        }

        TLog.logi(TAG, "registerEventBus");

        // Priority 0 is passed explicitly; EventBus then delivers events to this object's onEvent
        // methods.
        EventBus.getDefault().register(sInstance, 0);

        String procName = ProcessUtil.getCurrProcessName(GlobalConfig.getApplication());
        if(TextUtils.isEmpty(procName)) {
            return;
        }

        if(TextUtils.equals(procName, "com.briretec.manager")) {
            registerAccsListener();
        }
    }

    /**
     * Only the login-success and logout actions lead to a call; every other action is only logged.
     */
    public void onEvent(LoginEvent event) {
        TLog.logi(TAG, TAG + event.getLoginAction());
        if (LoginAction.NOTIFY_LOGIN_SUCCESS.equals(event.getLoginAction())) {
            bindACCS();
        } else if (LoginAction.NOTIFY_LOGOUT.equals(event.getLoginAction())) {
            unbindACCS();
        }
    }

    /**
     * Same as bindACCS(String) with a null entityId.
     */
    public void bindACCS() {
       bindACCS(null);
    }

    @Deprecated
    public void setXiaomiKey(String key, String id){
    }

    /**
     * entityId is not read; the app key is fetched here and passed on to AccsBinder.bind.
     */
    public void bindACCS(String entityId) {
        AHLog.Logi(TAG, "bindACCS current process:");
        String appKey = GetAppKeyFromSecurity.getAppKey(0);
        AccsBinder.bind(GlobalConfig.getApplication(), appKey, null);
    }

    public void unbindACCS() {
        AccsHelper.unBindUser();
    }

    public void registerAccsListener(){
        AHPushListenerMgr.getInstance().registerListener(new PushListener() {
            @Override
            public PushBaseModel preHandlerModel(PushBaseModel baseModel) {
                // Shows a notification when the parsed message sets frontNotification or when the
                // app is not in the foreground; for example, an app in the foreground with
                // frontNotification false gives false.
                baseModel.isShowNotification = ((AHPushMessage) AHPushMessage.parse(baseModel.messageId, baseModel.taskId, baseModel.content)).frontNotification ||
                        (!PageStack.getInstance().isAppOnForeground());
                return baseModel;
            }

            @Override
            public void onMessage(PushBaseModel model) {
                // A null model or empty content is dropped before anything is logged, parsed or
                // broadcast.
                if(model == null){
                    return;
                }
                String messageId = model.messageId;
                String taskId = model.taskId;
                String content = model.content;
                if (TextUtils.isEmpty(content)) {
                    return;        //message should not be empty
                }
                AHLog.Logi(TAG, "messageId = " + messageId +
                        ",taskId = " + taskId + ",content = " + content);
                AgooMsgParser.OrignMessage result = new AgooMsgParser.OrignMessage();
                result.content = content;
                result.messageId = messageId;
                result.taskId = taskId;
                // The message is parsed first. It is then rebroadcast locally as
                // "com.briretec.agoo.push" with extras body, task_id and id.
                AgooMsgParser.parseMsg(GlobalConfig.getApplication(),result);

                // 发送广播
                Intent intent = new Intent();
                // The extras go onto a second Intent and are copied onto the action-carrying
                // intent by putExtras, so the receiver reads body, task_id and id from the
                // broadcast intent.
                Intent inte = new Intent();
                inte.putExtra("body", content);
                inte.putExtra("task_id", taskId);
                inte.putExtra("id", messageId);
                intent.setAction("com.briretec.agoo.push");
                intent.putExtras(inte);
                // LocalBroadcastManager delivers only to receivers registered inside this app's
                // process.
                LocalBroadcastManager.getInstance(GlobalConfig.getApplication()).sendBroadcast(intent);
            }
        });
        AHPushListenerMgr.getInstance().registerListener(new PushIntentHandler());
    }
}
