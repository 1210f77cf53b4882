/*
 * Fans the system's connectivity broadcasts out to a static list of observers. registerReceiver
 * attaches one receiver for the whole process to the application context, and observers join and
 * leave the list at any time. Each broadcast reads the active network again and calls every
 * observer with either a disconnect or the connected network's kind. The list is copy-on-write, so
 * observers may be added or removed while a broadcast is being delivered.
 */
package com.taobao.alijk.util.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listens for the system's connectivity changes and tells the registered observers whether the network went
 * down or came up, and on what.
 */
public class NetStateChangeReceiver extends BroadcastReceiver {
    public interface NetStateChangeObserver {
        void onNetDisconnected();

        void onNetConnected(NetworkType networkType);
    }

    private static final List<NetStateChangeObserver> sObservers = new CopyOnWriteArrayList<>();
    private static NetStateChangeReceiver sReceiver;

    /** Registers the one receiver of the process with the application, once. */
    public static synchronized void registerReceiver(Context context) {
        // The check runs under the class lock, so repeated or concurrent calls never register a
        // second receiver.
        if (sReceiver == null) {
            sReceiver = new NetStateChangeReceiver();
            context.getApplicationContext().registerReceiver(sReceiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public static void registerObserver(NetStateChangeObserver observer) {
        // Null and repeated observers are ignored, so each observer is called once per change.
        if (observer != null && !sObservers.contains(observer)) {
            sObservers.add(observer);
        }
    }

    public static void unRegisterObserver(NetStateChangeObserver observer) {
        sObservers.remove(observer);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        for (NetStateChangeObserver observer : sObservers) {
            // No active network, or one that is not yet connected, counts as disconnected.
            if (info == null || !info.isConnected()) {
                observer.onNetDisconnected();
            } else {
                observer.onNetConnected(info.getType() == ConnectivityManager.TYPE_WIFI ? NetworkType.WIFI
                        : info.getType() == ConnectivityManager.TYPE_MOBILE ? NetworkType.MOBILE : NetworkType.OTHER);
            }
        }
    }
}
