/*
 * Keeps one static set of push listeners shared by every caller, and hands each parsed message to
 * every non-null listener in it; the Context passed to popUpNotification is not used.
 */
package com.taobao.selvodor.push;

import android.content.Context;

import com.taobao.selvodor.push.agoo.AgooPushListener;

import java.util.HashSet;

public class PushNotificationHelper {

    /**
     * A plain HashSet, so registering the same listener twice still delivers each message to it
     * once.
     */
    private static HashSet<AgooPushListener>  sAgooPushListeners = new HashSet<>();

    public static void addAgooPushListener(AgooPushListener listener) {
        sAgooPushListeners.add(listener);
    }

    public static void removeAgooPushListener(AgooPushListener listener) {
        sAgooPushListeners.remove(listener);
    }
    public static void popUpNotification(Context context, PushApiOutData outData) {
        for (AgooPushListener Listener : sAgooPushListeners) {
            if (Listener != null) {
                Listener.onPushMessage(outData);
            }
        }
    }


}
