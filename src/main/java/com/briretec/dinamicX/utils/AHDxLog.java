/*
 * Routes log calls to one replaceable IAHDxLog. The default DefaultAHLog discards every message,
 * so nothing reaches any output until setLogImpl installs an implementation. A null argument
 * leaves the current implementation in place.
 */
package com.briretec.dinamicX.utils;

import com.briretec.dinamicX.api.IAHDxLog;

public class AHDxLog {
    private static final String TAG = "briretec_dx";

    private static IAHDxLog logImpl = new DefaultAHLog();

    private AHDxLog(){}

    public static void setLogImpl(IAHDxLog impl) {
        if (impl != null) {
            logImpl = impl;
        }
    }

    public static void v(String tag, String log) {
        // Every message goes out under "briretec_dx", with the caller's tag folded into the text
        // as "tag::log".
        logImpl.v(TAG, tag+"::"+log);
    }

    /**
     * The combined string is built before the implementation sees it, even when the default then
     * discards it.
     */
    public static void d(String tag, String log) {
        logImpl.d(TAG, tag+"::"+log);
    }

    public static void i(String tag, String log) {
        logImpl.i(TAG, tag+"::"+log);
    }

    public static void e(String tag, String log) {
        logImpl.e(TAG, tag+"::"+log);
    }

    public static void w(String tag, String log) {
        logImpl.w(TAG, tag+"::"+log);
    }


    public static class DefaultAHLog implements IAHDxLog {

        /**
         * Private, so only this class creates the default, once, for logImpl.
         */
        private DefaultAHLog() {
        }

        @Override
        public void v(String tag, String msg) {

        }

        @Override
        public void d(String tag, String msg) {

        }

        @Override
        public void i(String tag, String msg) {

        }

        @Override
        public void e(String tag, String msg) {

        }

        @Override
        public void w(String tag, String msg) {

        }
    }
}
