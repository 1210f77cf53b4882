/*
 * Receives a notification-click intent and, from a posted task, turns its extras into an
 * AHPushMessage that it hands to the subclass through onMessageParse. AHPushHandler.parseIntentMsg
 * reads the extras, and AHPushMessage.parse decodes the JSON body. Subclasses implement only
 * onMessageParse; the lifecycle overrides pass straight through to BaseNotifyClick.
 */
package com.briretec.client.handler;

import android.content.Context;
import android.content.Intent;

import com.briretec.client.AHPushLog;
import com.briretec.client.model.AHPushMessage;
import com.briretec.client.model.PushBaseModel;
import com.briretec.client.uitils.ThreadManager;
import com.taobao.agoo.BaseNotifyClick;

public abstract class AHPushBaseNotifyClickHandler extends BaseNotifyClick {

    private static final String LOG_TAG = "AHPushBaseNotifyClick";

    @Override
    public void onCreate(Context context, Intent intent) {
        super.onCreate(context, intent);
    }

    @Override
    public void onMessage(final Intent intent) {
        AHPushLog.i(LOG_TAG, "onMessage");
        // Parsing and the subclass callback are handed to ThreadManager.post rather than run
        // inline, so onMessageParse may run after onMessage has returned.
        ThreadManager.post(2,
                new Runnable() {
                    @Override
                    public void run() {
                        // Every path ends in exactly one onMessageParse call; a missing intent,
                        // missing extras or any exception before delivery gives null.
                        if (intent != null && intent.getExtras() != null) {
                            boolean delivered = false;
                            try {
                                PushBaseModel baseModel = AHPushHandler
                                        .parseIntentMsg(intent);
                                AHPushMessage ahPushMessage = AHPushMessage
                                        .parse( baseModel.messageId, baseModel.taskId, baseModel.content);
                                // This flag is set before the callback so that an exception thrown
                                // from the subclass's own onMessageParse is only logged and does
                                // not cause a second call with null.
                                delivered = true;
                                onMessageParse(ahPushMessage);
                            } catch (Exception e) {
                                AHPushLog.e( LOG_TAG,"Exception e="+e.getMessage());
                                if (!delivered) {
                                    onMessageParse( null);
                                }
                                e.printStackTrace();
                            }
                        } else {
                            AHPushLog.e( LOG_TAG,"intent ==null");
                            onMessageParse( null);
                        }
                    }
                });
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * 解析消息：实现此接口，可获取解析后的消息。
     * @param ahPushMessage  解析后的消息；intent 为空或解析出错时为 null
     */
    abstract public void onMessageParse(AHPushMessage ahPushMessage);
}
