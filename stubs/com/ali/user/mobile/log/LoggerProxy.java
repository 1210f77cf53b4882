// Stand-in for the login SDK's logger hook (outside).
package com.ali.user.mobile.log;

public interface LoggerProxy {
    void d(String tag, String msg);

    void d(String tag, String msg, Throwable throwable);

    void e(String tag, String msg);

    void e(String tag, String msg, Throwable throwable);

    void i(String tag, String msg);

    void w(String tag, String msg);
}
