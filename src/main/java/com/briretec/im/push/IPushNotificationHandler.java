/*
 * Callback contract for showing a notification built from a received push message.
 */
package com.briretec.im.push;

import com.briretec.client.model.AHPushMessage;

@Deprecated
public interface IPushNotificationHandler {

    void onShowNotification(AHPushMessage message);

}
