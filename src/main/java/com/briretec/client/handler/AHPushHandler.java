/*
 * Turns an incoming push intent into a PushBaseModel and routes it in a fixed order. First the
 * most recently registered listener may rewrite the model, then every registered listener receives
 * it, and last a system notification is shown if both the message and the model allow it.
 */
package com.briretec.client.handler;

import android.content.Context;
import android.content.Intent;

import com.briretec.client.AHPushLog;
import com.briretec.client.model.AHPushMessage;
import com.briretec.client.model.PushBaseModel;
import com.briretec.client.notification.AHPushNotification;

public class AHPushHandler {

    private static void createNotication(Context context, PushBaseModel pushBaseModel) {
        AHPushMessage message = AHPushMessage.parse(pushBaseModel.messageId, pushBaseModel.taskId, pushBaseModel.content);
        // needPush is false unless the body's exts object sets it. isShowNotification is true
        // unless a listener cleared it during pre-handling, so both conditions must be met for a
        // notification to appear.
        if (message.needPush && pushBaseModel.isShowNotification) {
            new AHPushNotification(context, message).showNotification();
        }
    }

    public static void handlerPushMsg(Context context, Intent intent) {
        if (intent == null) {
            AHPushLog.e( "AHPushHandler","intent is null");
            return;
        }
        final PushBaseModel pushBaseModel = preHandlerModel(parseIntentMsg(intent));
        AHPushListenerMgr.getInstance().onMessage(pushBaseModel);
        createNotication(context, pushBaseModel);
    }

    public static PushBaseModel parseIntentMsg(Intent intent) {
        PushBaseModel baseModel = new PushBaseModel();
        // getStringExtra gives null for a missing extra, and that null replaces the model's
        // empty-string default.
        baseModel.setContent(intent.getStringExtra("body"));
        baseModel.setTaskId(intent.getStringExtra("task_id"));
        baseModel.setMessageId(intent.getStringExtra("id"));
        AHPushLog.d("onMessage messageId："
                + baseModel.messageId
                + "， taskId："
                + baseModel.taskId
                + "， content： "
                + baseModel.content
        );
        return baseModel;
    }

    public static PushBaseModel preHandlerModel(PushBaseModel baseModel){
        return AHPushListenerMgr.getInstance().preHandlerModel(baseModel);
    }
}
