/*
 * Wraps one push message and turns it into a system notification. showNotification packs the
 * message's ids, url and routing fields into a click intent. It wraps that intent and a dismiss
 * intent in PendingIntents, then posts through the channel-based builder on API 26 and later, or
 * the compat builder before that. The getters supply title, text, ticker and icon, and fall back
 * to the app label when the message has no title. Clicks and dismissals come back to
 * NotificationClickReceiver, except that on Huawei devices from API 26 a click opens an activity
 * instead.
 */
package com.briretec.client.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.briretec.client.AHPushLog;
import com.briretec.client.config.AHProviderContainer;
import com.briretec.client.config.provider.IRouterProvider;
import com.briretec.client.model.AHPushMessage;

public class AHPushNotification {

    /**
     * Prefix joined with the current millisecond count and hashed in getNotificationId.
     */
    public static final String NOTIFICATION_ID = "selvodor";
    private static final String TAG_KEY = "AHPushNotification";
    /**
     * Vibration pattern for the pre-API 26 path, read as alternating off and on spans in
     * milliseconds: wait 100, vibrate 250, wait 100, vibrate 500.
     */
    private static final long vibrateLong[]={100, 250, 100, 500};
    private AHPushMessage ahPushMessage;
    private Context context;

    public AHPushNotification(Context context, AHPushMessage message) {
        this.context = context;
        this.ahPushMessage = message;
    }

    /**
     * Returns null when the url is empty or no IRouterProvider is registered in the provider
     * container. Otherwise it returns whatever intent the provider builds for this context and
     * url.
     */
    public Intent getActivityIntent(String url) {
        Intent intent = null;
        if(TextUtils.isEmpty(url)) return null;
        IRouterProvider iRouterProvider = AHProviderContainer.getInstance().get(IRouterProvider.class);
        if(iRouterProvider != null) intent = iRouterProvider.getIntent(context, url, true);
        return intent;
    }

    /**
     * Reads the app label through its resource id, so the label must be a string resource: a
     * literal label leaves labelRes at 0, and getString then throws.
     */
    public String getAppName() {
        return context.getResources().getString(context.getApplicationInfo().labelRes);
    }

    /**
     * Maps a null or empty content to an empty string; the message itself must be non-null here.
     */
    public CharSequence getContentText() {
        if (TextUtils.isEmpty(ahPushMessage.getNotificationContent())) return "";
        return ahPushMessage.getNotificationContent();
    }

    /**
     * Falls back to the app label when the message is null or its title is empty, so the
     * notification always shows some title.
     */
    public String getContentTitle() {
        if(null != ahPushMessage && !TextUtils.isEmpty(ahPushMessage.getNotificationTitle())){
            return ahPushMessage.getNotificationTitle();
        }
        return getAppName();
    }

    public String getMessageId() {
        if (this.ahPushMessage != null)
            return this.ahPushMessage.getMessageId();
        else
            return "";
    }

    /**
     * Built from the current time, so every call gives a new value. For example, it is the hash of
     * "selvodor" followed by the millisecond count.
     */
    public int getNotificationId() {
        return (NOTIFICATION_ID + System.currentTimeMillis()).hashCode();
    }

    /**
     * Uses the application's own icon as the notification's small icon.
     */
    public int getSmallIcon() {
        return context.getApplicationInfo().icon;
    }

    public String getTaskId() {
        if (this.ahPushMessage != null)
            return this.ahPushMessage.getTaskId();
        else
            return "";
    }

    public String getTicker() {
        return getAppName();
    }

    public String getUrl() {
        if (this.ahPushMessage != null)
            return this.ahPushMessage.getUrl();
        else
            return "";
    }

    /**
     * Requires a non-null message, since the jump url is read from it directly before any null
     * check. The extras on the click intent carry everything the receiver or activity needs later,
     * because the PendingIntent is the only link back once the notification is posted.
     */
    public void showNotification()  {
        final Intent intent = new Intent("action.selvodor.push.notification.click");
        // Limits the broadcast to this app's own package.
        intent.setPackage(context.getApplicationContext().getPackageName());
        Intent activityIntent = getActivityIntent(ahPushMessage.getNotificationJumpUrl());
        // The routed activity intent rides along as a Parcelable extra; it is left out when
        // routing yields nothing.
        if (activityIntent != null) intent.putExtra("bundle_intent", activityIntent);
        PendingIntent pendingIntent;
        PendingIntent deletePendingIntent;
        intent.putExtra("bundle_message_id", getMessageId());
        intent.putExtra("bundle_task_id", getTaskId());
        intent.putExtra("bundle_message_url", getUrl());
        if (this.ahPushMessage != null) {
            intent.putExtra("bundle_message_push_id", this.ahPushMessage.pushId);
            intent.putExtra("bundle_message_domain", this.ahPushMessage.domain);
            intent.putExtra("bundle_message_biz_domain", this.ahPushMessage.bizDomain);
            intent.putExtra("bundle_message_biz_type", this.ahPushMessage.bizType);
            intent.putExtra("bundle_message_tag", this.ahPushMessage.tag);
            // Written under the same key as the url above, so when the message is present the jump
            // url replaces the plain url.
            intent.putExtra("bundle_message_url", this.ahPushMessage.notificationJumpUrl);
        }
        // Used as the request code of both PendingIntents. PendingIntents that differ only in
        // extras count as the same one, so a fresh code per notification keeps each notification's
        // extras from being overwritten by the next.
        int id  = getNotificationId();

        // On Huawei devices from API 26 the click opens an activity directly, and CANCEL_CURRENT
        // drops any earlier PendingIntent under the same code. Elsewhere the click is a broadcast
        // to NotificationClickReceiver, and UPDATE_CURRENT refreshes the extras of a matching
        // PendingIntent. Both are immutable, so the system cannot fill in further fields.
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.O && "HUAWEI".equals(Build.MANUFACTURER)){
            intent.putExtra("intent_from","foreground_notification");
            intent.setClassName(context, "com.briretec.im.push.ThirdPartyNotifyClickActivity");
            pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }else{
            intent.setClassName(context, "com.briretec.client.notification.NotificationClickReceiver");
            pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        // The dismiss intent targets the same receiver explicitly and carries only the message id;
        // FLAG_ONE_SHOT lets it fire once.
        Intent deleteIntent = new Intent(context, NotificationClickReceiver.class);
        deleteIntent.setAction("action.selvodor.push.notification.dismiss");
        intent.setPackage(context.getApplicationContext().getPackageName());
        deleteIntent.putExtra("bundle_message_id", getMessageId());
        deletePendingIntent = PendingIntent.getBroadcast(context, id, deleteIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        AHPushLog.d(AHPushNotification.TAG_KEY, "showNotification");
        // From API 26 a notification must name an existing channel, so channel 1 is registered
        // before posting. Registering a channel that already exists keeps the importance the user
        // left it at.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "1";
            String CHANNEL_NAME = "通知消息";
            createNotificationChannel(CHANNEL_ID,CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            sendNotification_26(getNotificationId(), pendingIntent, deletePendingIntent);
        } else {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Below API 26 sound and vibration are set on the notification itself, since there are
            // no channels to hold them.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setContentTitle(getContentTitle()).setContentText(getContentText())
                    .setTicker(getTicker()).setContentIntent(pendingIntent).setAutoCancel(true).setVibrate(vibrateLong)
                    .setDefaults(NotificationCompat.DEFAULT_SOUND).setDeleteIntent(deletePendingIntent).setSmallIcon(
                    getSmallIcon());
            manager.notify(getNotificationId(), builder.build());
        }
    }

    /**
     * Registers a channel with the given id, name and importance through the system
     * NotificationManager.
     */
    @TargetApi(26)
    private void createNotificationChannel(String channelID, String channelNAME, int level) {
        NotificationChannel channel = new NotificationChannel(channelID, channelNAME, level);
        NotificationManager manager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(channel);
        channel = manager.getNotificationChannel(channelID);
    }

    /**
     * The builder's channel id 1 must match the id registered by createNotificationChannel; a
     * later notify with the same notifyId would replace this notification.
     */
    @TargetApi(26)
    private void sendNotification_26(int notifyId, PendingIntent pendingIntent, PendingIntent deletePendingIntent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = null;
        Notification.Builder builder = new Notification.Builder(context, "1");
        builder.setContentTitle(getContentTitle()).setContentText(getContentText())
                .setTicker(getTicker()).setContentIntent(pendingIntent).setAutoCancel(true).setDeleteIntent(deletePendingIntent).
                setSmallIcon(getSmallIcon());
        notification = builder.build();
        manager.notify(notifyId, notification);
    }
}
