/*
 * Receives ACCS app and user binding results, forwards each one to AHAccsListenerMgr, which relays
 * it to the registered listeners, and then logs the error code. The data and send-data callbacks
 * do nothing here.
 */
package com.briretec.client.accs;

import com.taobao.accs.IAppReceiver;
import com.taobao.aranger.exception.IPCException;
import com.taobao.diandian.util.AHLog;

import java.util.HashMap;
import java.util.Map;

/**
 * 自定义-accs反馈信息
 */

public class AHAccsReceiver implements IAppReceiver {

    private final String TAG = "AHAccsReceiver";
    /**
     * Returned as-is by getAllServices; no code in this class adds entries, so the reported
     * service map is empty.
     */
    private static HashMap<String, String> SERVICES = new HashMap<>();

    @Override
    public Map<String, String> getAllServices() throws IPCException {
        return SERVICES;
    }

    @Override
    public String getService(String serviceId) throws IPCException {
        return null;
    }

    @Override
    public void onBindApp(int errorCode) throws IPCException {
        // Listeners are notified before the log line, so a listener that throws stops the log from
        // being written.
        AHAccsListenerMgr.getInstance().onBindApp(errorCode);
        AHLog.Logi(TAG, "onBindApp_i=" + errorCode);
    }

    @Override
    public void onBindUser(String userId, int errorCode) throws IPCException {
        AHAccsListenerMgr.getInstance().onBindUser(userId, errorCode);
        AHLog.Logi(TAG, "onBindUser_i=" + errorCode + ",s=" + userId);

    }

    @Override
    public void onData(String userId, String dataId, byte[] data) throws IPCException {

    }

    @Override
    public void onSendData(String dataId, int errorCode) throws IPCException {

    }

    @Override
    public void onUnbindApp(int errorCode) throws IPCException {
        // The library's onUnbindApp maps to the manager's onUnBindApp; the two names differ only
        // in letter case.
        AHAccsListenerMgr.getInstance().onUnBindApp(errorCode);
        AHLog.Logi(TAG, "onUnbindApp_i=" + errorCode);
    }

    @Override
    public void onUnbindUser(int errorCode) throws IPCException {
        AHAccsListenerMgr.getInstance().onUnBindUser(errorCode);
        AHLog.Logi(TAG, "onBindUser_i=" + errorCode);
    }
}
