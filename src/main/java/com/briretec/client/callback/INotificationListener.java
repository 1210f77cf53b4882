package com.briretec.client.callback;

import android.content.Context;
import android.content.Intent;

/**
 * Told by AHPushListenerMgr when the user opens or dismisses a push notification.
 */
public interface INotificationListener {
    void onNoticationClicked(Context context, Intent intent);

    void onNoticationDismiss(String messageId);
}
