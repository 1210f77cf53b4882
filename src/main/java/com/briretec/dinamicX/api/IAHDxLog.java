/*
 * Logging sink with one method per level, each taking a tag and a message.
 */
package com.briretec.dinamicX.api;

public interface IAHDxLog {

    void i(String tag, String msg);

    void e(String tag, String msg);

    void v(String tag, String msg);

    void d(String tag, String msg);

    void w(String tag, String msg);
}
