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
     * Nothing here ever fills this map, so getAllServices reports no services.
     */
    private static HashMap<String, String> SERVICES = new HashMap<>();

    @Override
    public Map<String, String> getAllServices() throws IPCException {
        return SERVICES;
    }

    @Override
    public String getService(String s) throws IPCException {
        // No service name is mapped for any id.
        return null;
    }

    @Override
    public void onBindApp(int i) throws IPCException {
        // Each bind or unbind event goes to the registered listeners first, then to the log.
        AHAccsListenerMgr.getInstance().onBindApp(i);
        AHLog.Logi(TAG, "onBindApp_i=" + i);
    }

    @Override
    public void onBindUser(String s, int i) throws IPCException {
        AHAccsListenerMgr.getInstance().onBindUser(s, i);
        AHLog.Logi(TAG, "onBindUser_i=" + i + ",s=" + s);

    }

    /**
     * Incoming data and send results are not handled by this receiver.
     */
    @Override
    public void onData(String s, String s1, byte[] bytes) throws IPCException {

    }

    @Override
    public void onSendData(String s, int i) throws IPCException {

    }

    @Override
    public void onUnbindApp(int i) throws IPCException {
        AHAccsListenerMgr.getInstance().onUnBindApp(i);
        AHLog.Logi(TAG, "onUnbindApp_i=" + i);
    }

    @Override
    public void onUnbindUser(int i) throws IPCException {
        AHAccsListenerMgr.getInstance().onUnBindUser(i);
        AHLog.Logi(TAG, "onBindUser_i=" + i);
    }
}
