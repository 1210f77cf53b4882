/*
 * Static logging facade for the downloader. Each level method forwards to the current
 * DownloadLogImp and does nothing when none is set, so setDownloadLogImp(null) silences all
 * logging. The default implementation formats the message only when arguments are given, discards
 * the result, and writes nothing. String.format can still throw on a malformed format there. The
 * deprecated overloads fix the tag to "UcDownloader" and, for the int variants, prefix the message
 * with the number in brackets.
 */
package com.uc.browser.download.downloader;

import android.util.Log;

public class DownloadLog {
    public static final boolean ENABLE = false;
    public static final String TAG = "UcDownloader";
    /**
     * Default sink: it builds the formatted string and the stack trace string and keeps neither,
     * so nothing reaches the system log.
     */
    private static DownloadLogImp debugLog = new DownloadLogImp() {
        @Override
        public void v(String tag, String format, Object... args) {
            if (args != null && args.length != 0) {
                String.format(format, args);
            }
        }

        @Override
        public void d(String tag, String format, Object... args) {
            if (args != null && args.length != 0) {
                String.format(format, args);
            }
        }

        @Override
        public void i(String tag, String format, Object... args) {
            if (args != null && args.length != 0) {
                String.format(format, args);
            }
        }

        @Override
        public void w(String tag, String format, Object... args) {
            if (args != null && args.length != 0) {
                String.format(format, args);
            }
        }

        @Override
        public void e(String tag, String format, Object... args) {
            if (args != null && args.length != 0) {
                String.format(format, args);
            }
        }

        @Override
        public void printErrStackTrace(String tag, Throwable th, String format, Object... args) {
            if (args != null && args.length != 0) {
                String.format(format, args);
            }
            Log.getStackTraceString(th);
        }
    };
    /**
     * Starts as the silent default until setDownloadLogImp or UcDownloader.setCustomLogger
     * replaces it.
     */
    private static DownloadLogImp downloadLogImp = debugLog;

    private DownloadLog() {
    }

    public interface DownloadLogImp {
        void d(String tag, String format, Object... args);

        void e(String tag, String format, Object... args);

        void i(String tag, String format, Object... args);

        void printErrStackTrace(String tag, Throwable th, String format, Object... args);

        void v(String tag, String format, Object... args);

        void w(String tag, String format, Object... args);
    }

    /**
     * Accepts null, which turns every logging call into a no-op.
     */
    public static void setDownloadLogImp(DownloadLogImp imp) {
        downloadLogImp = imp;
    }

    public static DownloadLogImp getImpl() {
        return downloadLogImp;
    }

    /**
     * The argument is not checked or used.
     */
    public static void assertTrue(boolean z) {
    }

    @Deprecated
    public static void d(int i, String msg) {
        // d(7, "x") logs "[7] x" with an empty argument array, so the default sink skips
        // String.format and a '%' in msg is not parsed.
        d("UcDownloader", "[" + i + "] " + msg, new Object[0]);
    }

    @Deprecated
    public static void e(int i, String msg) {
        e("UcDownloader", "[" + i + "] " + msg, new Object[0]);
    }

    @Deprecated
    public static void i(String msg) {
        // Goes through the varargs overload with an empty argument array.
        i("UcDownloader", msg);
    }

    @Deprecated
    public static void w(String msg) {
        w("UcDownloader", msg);
    }

    @Deprecated
    public static void d(String msg) {
        d("UcDownloader", msg, new Object[0]);
    }

    @Deprecated
    public static void e(String msg) {
        e("UcDownloader", msg, new Object[0]);
    }

    public static void v(String tag, String format, Object... args) {
        // Copies the field once so that a concurrent change between the null check and the call
        // cannot be seen half-way.
        DownloadLogImp imp = downloadLogImp;
        if (imp != null) {
            imp.v(tag, format, args);
        }
    }

    public static void d(String tag, String format, Object... args) {
        DownloadLogImp imp = downloadLogImp;
        if (imp != null) {
            imp.d(tag, format, args);
        }
    }

    public static void i(String tag, String format, Object... args) {
        DownloadLogImp imp = downloadLogImp;
        if (imp != null) {
            imp.i(tag, format, args);
        }
    }

    public static void w(String tag, String format, Object... args) {
        DownloadLogImp imp = downloadLogImp;
        if (imp != null) {
            imp.w(tag, format, args);
        }
    }

    public static void e(String tag, String format, Object... args) {
        DownloadLogImp imp = downloadLogImp;
        if (imp != null) {
            imp.e(tag, format, args);
        }
    }

    /**
     * The throwable is passed through to the sink unchanged, along with the format and arguments.
     */
    public static void printErrStackTrace(String tag, Throwable th, String format, Object... args) {
        DownloadLogImp imp = downloadLogImp;
        if (imp != null) {
            imp.printErrStackTrace(tag, th, format, args);
        }
    }
}
