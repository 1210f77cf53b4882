/*
 * ILogProvider implementation that forwards each call to a static AHLogHelper method. The
 * two-argument and Throwable forms go to the Log-prefixed methods, and the forms taking an eventId
 * go to the AHLog-prefixed ones. It holds no state of its own, so one instance can be registered
 * in AHProviderContainer under ILogProvider.
 */
package com.briretec.client.config.provider;

import com.briretec.client.ahlog.AHLogHelper;

public class AHLogProvider implements ILogProvider {

    @Override
    public void d(String tag, String message) {
        AHLogHelper.Logd(tag, message);
    }

    @Override
    public void d(String tag, String eventId, String message) {
        AHLogHelper.AHLogd(tag, eventId, message);
    }

    @Override
    public void e(String tag, String message) {
        AHLogHelper.Loge(tag, message);
    }

    @Override
    public void e(String tag, String message, Throwable e) {
        AHLogHelper.Loge(tag, message, e);
    }

    @Override
    public void e(String tag, String eventId, String message) {
        AHLogHelper.AHLoge(tag, eventId, message);
    }

    @Override
    public void i(String tag, String message) {
        AHLogHelper.Logi(tag, message);
    }

    @Override
    public void i(String tag, String eventId, String message) {
        AHLogHelper.AHLogi(tag, eventId, message);
    }

    @Override
    public void v(String tag, String message) {
        AHLogHelper.Logv(tag, message);
    }

    @Override
    public void v(String tag, String eventId, String message) {
        AHLogHelper.AHLogv(tag, eventId, message);
    }

    @Override
    public void w(String tag, String message) {
        AHLogHelper.Logw(tag, message);
    }

    @Override
    public void w(String tag, String message, Throwable e) {
        AHLogHelper.Logw(tag, message, e);
    }

    @Override
    public void w(String tag, String eventId, String message) {
        AHLogHelper.AHLogw(tag, eventId, message);
    }

    /**
     * Static pass-through, so the setting lives in AHLogHelper and is shared by every instance
     * rather than kept per provider.
     */
    public static void setPrintLog(boolean debug) {
        AHLogHelper.setPrintLog(debug);
    }

    /**
     * Same pass-through as setPrintLog, for the TLog switch.
     */
    public static void setTLogEnabled(boolean debug) {
        AHLogHelper.setTLogEnabled(debug);
    }
}
