/*
 * Builds and registers the one notification channel this code knows, the one with id PUSH, on API
 * 26 and later. createChannel checks the id, fills in built-in name and description text when none
 * is given, and sets maximum importance with lights and vibration on.
 * createNotificationChannelByID does nothing below API 26. Otherwise it hands such a channel to
 * the NotificationManager and keeps another one, built the same way, in a static field.
 */
package com.briretec.client.notification;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class NotificationChannelHelper {

    public static final String CHANNEL_ID_PUSH = "PUSH";

    public static Map<String, Map<String, String>> notificationChannelChannelMap = new HashMap<String, Map<String, String>>();

    private static NotificationChannel sNotificationChannel;

    @TargetApi(Build.VERSION_CODES.O)
    private static NotificationChannel createChannel(final Context context,
                                                     final String channelID,
                                                     String channelNAME,
                                                     String channelDescription) {
        // An empty id and any id other than PUSH both throw RuntimeException, so callers can only
        // create the PUSH channel.
        if (TextUtils.isEmpty(channelID)) {
            throw new RuntimeException("Channel Id could not be empty!");
        }
        int importance = NotificationManager.IMPORTANCE_HIGH;
        String channelName = null;
        String channelDesc = null;
        switch(channelID) {
            case  CHANNEL_ID_PUSH:
                channelName = TextUtils.isEmpty(channelNAME) ? "新闻推送" : channelNAME;
                channelDesc = TextUtils.isEmpty(channelDescription) ? "新闻推送消息" : channelDescription;
                // Overrides the HIGH default set above; only PUSH reaches this point, so every
                // created channel has MAX importance.
                importance = NotificationManager.IMPORTANCE_MAX;
                break;
            default:
                throw new RuntimeException("Channel Id not in the list!");
        }
        NotificationChannel channel = new NotificationChannel(channelID,
                channelName, importance);
        channel.setDescription(channelDesc);

        channel.enableLights(true);
        channel.enableVibration(true);
        return channel;
    }


    public static void createNotificationChannelByID(final Context context,
                                                          final String channelId,
                                                          String channelNAME,
                                                          String channelDescription
                                                          ) {
        // NotificationChannel and createNotificationChannel exist only from API 26, so older
        // devices skip the whole step.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        // The id passed is always PUSH whatever channelId holds, so the switch in createChannel
        // never throws from here.
        NotificationChannel channel = createChannel(context, "PUSH", channelNAME, channelDescription);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);
        // Stores a second channel object built with the same arguments, separate from the one
        // registered above.
        sNotificationChannel = createChannel(context, "PUSH", channelNAME, channelDescription);
    }
}
