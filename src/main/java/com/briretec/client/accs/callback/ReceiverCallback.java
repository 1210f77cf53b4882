package com.briretec.client.accs.callback;

/**
 * Desc:accs 接收广播
 */
public abstract class ReceiverCallback {


    /**
     * Every hook is empty by default, so subclasses override only the events they need.
     */
    public void onBindApp(int i) {
    }

    public void onBindUser(String s, int i) {
    }

    public void onUnBindApp(int i) {
    }

    public void onUnBindUser(int i) {
    }
}
