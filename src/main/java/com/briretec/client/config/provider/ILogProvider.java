/*
 * Logging contract with verbose, debug, info, warning and error levels. Each level has a
 * tag-and-message form and a form with an event id, and warning and error also accept a Throwable.
 */
package com.briretec.client.config.provider;

public interface ILogProvider {
    void d(String tag, String msg);
    void d(String tag, String eventId, String msg);
    void v(String tag, String msg);
    void v(String tag, String eventId, String msg);
    void i(String tag, String msg);
    void i(String tag, String eventId, String msg);
    void w(String tag, String msg);
    void w(String tag, String msg, Throwable e);
    void w(String tag, String eventId, String msg);
    void e(String tag, String msg);
    void e(String tag, String msg, Throwable e);
    void e(String tag, String eventId, String msg);
}
