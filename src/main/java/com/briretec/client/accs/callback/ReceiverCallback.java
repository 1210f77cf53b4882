/*
 * Base listener for bind results dispatched by AHAccsListenerMgr. Every method is empty, so a
 * subclass overrides only the events it needs.
 */
package com.briretec.client.accs.callback;

/**
 * Desc:accs 接收广播
 */
public abstract class ReceiverCallback {


    public void onBindApp(int errorCode) {
    }

    public void onBindUser(String userId, int errorCode) {
    }

    public void onUnBindApp(int errorCode) {
    }

    public void onUnBindUser(int errorCode) {
    }
}
