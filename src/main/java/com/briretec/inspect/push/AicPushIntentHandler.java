/*
 * Holds back push notification clicks until boot has finished. The constructor subscribes the
 * handler to the default EventBus. A click that arrives before the boot-finished event is stored
 * in the fields, and the event then replays it once. Before either path runs, the click intent's
 * nested "bundle_intent" is tagged with outer_from=push.
 */
package com.briretec.inspect.push;

import android.content.Context;
import android.content.Intent;

import com.briretec.im.push.PushIntentHandler;
import com.briretec.inspect.boot.Booter;

import de.greenrobot.event.EventBus;

public class AicPushIntentHandler extends PushIntentHandler {

    private boolean bootFinished = false;

    private Context context;
    /**
     * Only one pending click is kept, so a second click before boot overwrites the first and the
     * earlier one is never handled.
     */
    private Intent intent;

    public AicPushIntentHandler() {
        EventBus.getDefault().register(this);
    }

    public void onEvent(Booter.BootFinishEvent event) {
        bootFinished = true;
        if (context != null && intent != null) {
            handlePushNotificationClick(context, intent);
            context = null;
            intent = null;
        }
    }

    @Override
    public void onNoticationClicked(Context context, final Intent intent) {
        // Tagging errors are swallowed, so the click is still handled or cached even if the nested
        // intent cannot be read or rewritten.
        try {
            if (intent != null) {
                // 给目标intent标记来源为push
                Intent targetIntent = intent.getParcelableExtra("bundle_intent");
                if (targetIntent != null) {
                    targetIntent.putExtra("outer_from", "push");
                    intent.putExtra("bundle_intent", targetIntent);
                }
            }
        } catch (Throwable e) {
        }
        // 启动未完成时先缓存，等待启动完成事件再处理
        if (bootFinished) {
            handlePushNotificationClick(context, intent);
        } else {
            this.context = context;
            this.intent = intent;
        }
    }
}
