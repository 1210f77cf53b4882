/*
 * Builds Android notifications from a push message held in the `pushMessage` field, using the
 * `context` field for system services, resources and app info. The getters supply title, text,
 * ticker, icon and id, and fall back to the app name or an empty string when the message or its
 * field is null or empty. `sendNotification_26` assembles these into a notification on channel "1"
 * with a click intent and a dismiss intent, and `createNotificationChannel` registers the channel
 * the notification must be posted to. `context` is read without a null check, so it must be set
 * before any getter or send method runs.
 */
package com.briretec.im.push;

import android.annotation.TargetApi;
import com.briretec.client.model.AHPushMessage;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.briretec.client.config.AHProviderContainer;
import com.briretec.client.config.provider.IRouterProvider;

@Deprecated
public class DefaultPushNotificationHandler implements IPushNotificationHandler {

    protected Context context;
    protected AHPushMessage pushMessage;
    public static final String NOTIFICATION_ID = "selvodor";

    public static final String BUNDLE_INTENT = "bundle_intent";
    public static final String BUNDLE_MESSAGE_URL = "bundle_message_url";
    public static final String BUNDLE_MESSAGE_ID = "bundle_message_id";
    public static final String BUNDLE_TASK_ID = "bundle_task_id";
    public static final String BUNDLE_MESSAGE_PUSH_ID = "bundle_message_push_id";
    public static final String BUNDLE_MESSAGE_DOMAIN = "bundle_message_domain";
    public static final String BUNDLE_MESSAGE_TAG = "bundle_message_tag";
    public static final String BUNDLE_MESSAGE_BIZ_TYPE = "bundle_message_biz_type";
    public static final String BUNDLE_MESSAGE_BIZ_DOMAIN = "bundle_message_biz_domain";

    public static final String ACTION_PUSH_NOTIFICATION_CLICK = "action.selvodor.push.notification.click";
    public static final String ACTION_PUSH_NOTIFICATION_CANCEL = "action.selvodor.push.notification.cancel";

    /**
     * Alternating wait and vibrate durations in milliseconds, the form Android vibration patterns
     * take.
     */
    private static final long[] vibrateLong = {100, 250, 100, 500};

    @Override
    public void onShowNotification(AHPushMessage message) {
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void sendNotification_26(int notificationId, PendingIntent pendingIntent, PendingIntent cancelPendingIntent) {
        NotificationManager NM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // On Android 8.0 and later a notification posted to a channel id that was never created is
        // not shown, so a channel with id "1" must exist first.
        Notification.Builder builder = new Notification.Builder(context, "1");
        builder.setContentTitle(getContentTitle())
                .setContentText(getContentText())
                .setTicker(getTicker())
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setDeleteIntent(cancelPendingIntent)
                .setSmallIcon(getSmallIcon());

        // Posting again with an id that is already showing replaces that notification rather than
        // adding a second one.
        NM.notify(notificationId, builder.build());
    }

    /**
     * 8.0以上的手机需创建渠道
     *
     * @param channelId   渠道ID
     * @param channelName 渠道名称
     * @param importance  重要等级
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannel(String channelId, String channelName, int importance) {
        // Creating a channel whose id already exists only updates its name and description, so
        // repeated calls do no harm.
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);
    }

    public Intent getActivityIntent(String url) {
        // A null or empty url yields a null intent, so callers must accept null.
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        IRouterProvider provider = AHProviderContainer.getInstance().get(IRouterProvider.class);
        // Null when no router provider is registered in the container.
        return provider != null ? provider.getIntent(context, url, true) : null;
    }

    public String getAppName() {
        // `labelRes` is 0 when the app label is a literal string rather than a resource, and
        // `getString(0)` then throws `Resources.NotFoundException`.
        return context.getResources().getString(context.getApplicationInfo().labelRes);
    }

    public int getSmallIcon() {
        return context.getApplicationInfo().icon;
    }

    public int getNotificationId() {
        // Hashes the prefix plus the current milliseconds, so two calls in the same millisecond
        // return the same id and the second notification replaces the first. The hash may be
        // negative, which `notify` accepts.
        return (NOTIFICATION_ID + System.currentTimeMillis()).hashCode();
    }

    public String getContentTitle() {
        // The message's own title is used only when it is non-empty; otherwise the app label
        // becomes the title.
        if (null != pushMessage && !TextUtils.isEmpty(pushMessage.getNotificationTitle())) {
            return pushMessage.getNotificationTitle();
        }
        return getAppName();
    }

    public String getMessageId() {
        // Empty string only when no message is set; the message's getter may still return null.
        return pushMessage != null ? pushMessage.getMessageId() : "";
    }

    public String getTaskId() {
        return pushMessage != null ? pushMessage.getTaskId() : "";
    }

    public String getUrl() {
        return pushMessage != null ? pushMessage.getUrl() : "";
    }

    public CharSequence getContentText() {
        // Null message and null or empty content both collapse to "", so the notification always
        // gets non-null text.
        if (pushMessage == null || TextUtils.isEmpty(pushMessage.getNotificationContent())) {
            return "";
        }

        return pushMessage.getNotificationContent();
    }

    public String getTicker() {
        // The ticker ignores the message and always shows the app name.
        return getAppName();
    }

}
