/*
 * Turns session-state broadcasts into listener callbacks and main-thread posts for split installs.
 * One process-wide instance, built on the first getInstance call, is registered with its
 * superclass for intents matching the service action filter. onReceived rebuilds a
 * SplitInstallSessionState from the intent's bundle and notifies listeners, and for status 3 may
 * pass the state's intents to the SplitLoader obtained from the supplier. onExcuteResult queues a
 * StateUpdateRunnable on the main looper, so that work runs on the UI thread whatever thread calls
 * it.
 */
package com.alibaba.android.split.core.splitinstall;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.android.split.BeanFactory;
import com.alibaba.android.split.ILogger;
import com.alibaba.android.split.core.listener.StateUpdateListenerRegister;
import com.alibaba.android.split.core.splitcompat.SplitCompat;

public final class SplitInstallListenerRegistry extends StateUpdateListenerRegister<SplitInstallSessionState> {
    /**
     * Lazily created singleton, read and written only under the class lock in getInstance.
     */
    private static SplitInstallListenerRegistry installListenerRegistry;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SplitLoaderSupplier supplier;

    private SplitInstallListenerRegistry(Context context, SplitLoaderSupplier splitLoaderSupplier) {
        super(BeanFactory.newInstance(ILogger.class, "SplitInstallListenerRegistry"),
                new IntentFilter("com.alibaba.android.split.core.splitinstall.receiver.SplitInstallUpdateIntentService"),
                context);
        this.supplier = splitLoaderSupplier;
    }

    public static void onExcuteResult(SplitInstallListenerRegistry splitInstallListenerRegistry, SplitInstallSessionState splitInstallSessionState, int taskId, int notificationId, int focusOnTop) {
        splitInstallListenerRegistry.onExcuteResultInternal(splitInstallSessionState, taskId, notificationId, focusOnTop);
    }

    private final void onExcuteResultInternal(SplitInstallSessionState sessionState, int taskId, int notificationId, int focusOnTop) {
        StateUpdateRunnable runnable = new StateUpdateRunnable(this, sessionState, taskId, notificationId, focusOnTop);
        this.handler.post(runnable);
    }

    /**
     * The Context from the first call is the one kept; later calls return the same instance and
     * their context goes unused.
     */
    public static synchronized SplitInstallListenerRegistry getInstance(Context context) {
        SplitInstallListenerRegistry splitInstallListenerRegistry;
        synchronized (SplitInstallListenerRegistry.class) {
            if (installListenerRegistry == null) {
                installListenerRegistry = new SplitInstallListenerRegistry(context, SplitLoaderHolder.INSTANCE);
            }
            splitInstallListenerRegistry = installListenerRegistry;
        }
        return splitInstallListenerRegistry;
    }

    public ILogger getPlayCore() {
        return this.playCore;
    }

    @Override // com.alibaba.android.split.core.listener.StateUpdateListenerRegister
    public final void onReceived(Context context, Intent intent) {
        SplitInstallSessionState sessionState;
        Bundle bundle = intent.getBundleExtra("session_state");
        if (bundle != null) {
            ILogger playCore = this.playCore;
            Object[] logArgs = new Object[1];
            SplitInstallSessionState parsed = SplitInstallSessionState.create(bundle);
            sessionState = parsed;
            logArgs[0] = parsed;
            playCore.i("ListenerRegistryBroadcastReceiver.onReceive: %s", logArgs);
            SplitLoader splitLoader = this.supplier.get();
            if (sessionState.status() == 3 && splitLoader != null) {
                onStateUpdate(sessionState);
                if (SplitCompat.getInstance().mAutoInstallAfterDownload) {
                    splitLoader.load(sessionState.getIntents(), new ExcuteResultSenderProxy(this, sessionState, intent, context));
                    return;
                } else {
                    SplitCompat.getInstance().mAutoInstallAfterDownload = true;
                    return;
                }
            }
            if (sessionState.status() != 12) {
                onStateUpdate(sessionState);
            }
        }
    }
}
