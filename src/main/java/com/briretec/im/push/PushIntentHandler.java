package com.briretec.im.push;

import android.content.Context;
import android.content.Intent;

import com.briretec.client.callback.INotificationListener;

/**
 * Opens the page a clicked push notification carries: the notification's intent holds the target
 * activity intent under "bundle_intent".
 */
public class PushIntentHandler implements INotificationListener {

    @Override
    public void onNoticationClicked(Context context, Intent intent) {
        handlePushNotificationClick(context, intent);
    }

    @Override
    public void onNoticationDismiss(String messageId) {
    }

    protected void handlePushNotificationClick(Context context, Intent intent) {
        Intent target = intent == null ? null : intent.getParcelableExtra(DefaultPushNotificationHandler.BUNDLE_INTENT);
        if (target != null) {
            target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(target);
        }
    }
}
