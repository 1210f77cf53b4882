/*
 * Fans ACCS bind and unbind results out to every registered ReceiverCallback. AHAccsReceiver calls
 * the four dispatch methods on the single shared instance. Each dispatch copies the listener list
 * under the instance lock, then calls the listeners outside the lock from last registered to
 * first, so a listener can register or unregister during its own callback without disturbing the
 * loop.
 */
package com.briretec.client.accs;

import com.briretec.client.accs.callback.ReceiverCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义-accs反馈信息
 */

public class AHAccsListenerMgr {
    private static AHAccsListenerMgr mInstance = null;

    /**
     * Listeners are kept in registration order and duplicates are kept, so a listener added twice
     * is called twice.
     */
    public static List<ReceiverCallback> receiverCallback = new ArrayList<>();

    public static AHAccsListenerMgr getInstance() {
        if (mInstance == null) {
            synchronized (AHAccsListenerMgr.class) {
                if (mInstance == null) {
                    mInstance = new AHAccsListenerMgr();
                }
            }
        }
        return mInstance;
    }


    public void onBindApp(int errorCode) {
        List<ReceiverCallback> callbacks = snapshot();
        for (int i = callbacks.size() - 1; i >= 0; i--) {
            callbacks.get(i).onBindApp(errorCode);
        }

    }

    public void onBindUser(String userId, int errorCode) {
        List<ReceiverCallback> callbacks = snapshot();
        for (int i = callbacks.size() - 1; i >= 0; i--) {
            callbacks.get(i).onBindUser(userId, errorCode);
        }
    }

    public void onUnBindApp(int errorCode) {
        List<ReceiverCallback> callbacks = snapshot();
        for (int i = callbacks.size() - 1; i >= 0; i--) {
            callbacks.get(i).onUnBindApp(errorCode);
        }
    }

    public void onUnBindUser(int errorCode) {
        List<ReceiverCallback> callbacks = snapshot();
        for (int i = callbacks.size() - 1; i >= 0; i--) {
            callbacks.get(i).onUnBindUser(errorCode);
        }
    }


    /**
     * Copying under the lock lets dispatch run unlocked, and a change to the list made during a
     * callback only affects the next dispatch.
     */
    private synchronized List<ReceiverCallback> snapshot() {
        return new ArrayList<>(receiverCallback);
    }

    public synchronized void registerListener(ReceiverCallback callback) {
        if (callback != null) {
            receiverCallback.add(callback);
        }
    }

    public synchronized void unregisterAllListener() {
        receiverCallback.clear();
    }

    /**
     * Removes only the first entry that matches by equals.
     */
    public synchronized void unregisterListener(ReceiverCallback callback) {
        if (callback != null) {
            receiverCallback.remove(callback);
        }
    }
}
