/*
 * Assertion helpers: every fail and mustOk overload ends in the private assertDie, which turns a
 * null message into an empty one, appends optional data as gzip plus base64, and passes the result
 * to the delegate set by setAssert. With no delegate, failures are ignored. DefaultAssertImpl
 * routes to the public assertDie, which logs the message and a stack trace at error level, runs an
 * optional callback and then always throws an Error.
 */
package com.uc.util.base.assistant;

import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.zip.GZIPOutputStream;

public class UCAssert {
    private static final String STACK_TYPE_CURRENT_STACK = "current stack";
    private static final String STACK_TYPE_MSG_STACK = "msg stack";
    private static final String STACK_TYPE_THROWABLE_STACK = "throwable stack";
    /**
     * Null by default, which makes every fail and mustOk call a no-op.
     */
    private static IAssert sAssert;

    public static class DefaultAssertImpl implements IAssert {
        public void assertDie(String msg, Throwable throwable) {
            UCAssert.assertDie(null, msg, throwable);
        }
    }

    public interface IAssert {
        void assertDie(String msg, Throwable throwable);
    }

    private static void assertDie(String msg, Throwable throwable, byte[] data) {
        // The field is read once so the null check and the call use the same delegate.
        IAssert delegate = sAssert;
        if (delegate != null) {
            if (msg == null) {
                msg = "";
            }
            if (data != null) {
                // For example msg "bad" with data gives "bad, base64edGzipedData:" followed by the
                // encoded bytes.
                msg = msg + ", base64edGzipedData:" + gzipAndBase64Data(data);
            }
            delegate.assertDie(msg, throwable);
        }
    }

    public static void fail() {
        assertDie((String) null, (Throwable) null, (byte[]) null);
    }

    public static void fail(String msg) {
        assertDie(msg, (Throwable) null, (byte[]) null);
    }

    public static void fail(String msg, Throwable throwable) {
        assertDie(msg, throwable, (byte[]) null);
    }

    public static void fail(String msg, byte[] data) {
        fail(msg, (Throwable) null, data);
    }

    public static void fail(Throwable throwable) {
        assertDie((String) null, throwable, (byte[]) null);
    }

    public static void fail(String msg, Throwable throwable, byte[] data) {
        assertDie(msg, throwable, data);
    }

    public static void fail(Throwable throwable, byte[] data) {
        fail((String) null, throwable, data);
    }

    private static String gzipAndBase64Data(byte[] data) {
        if (data != null) {
            try {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                GZIPOutputStream gZIPOutputStream = new GZIPOutputStream(byteArrayOutputStream);
                gZIPOutputStream.write(data);
                gZIPOutputStream.close();
                // Flag 0 is Base64.DEFAULT, which wraps output with line breaks, so the public
                // assertDie logs the encoded data as several lines.
                return Base64.encodeToString(byteArrayOutputStream.toByteArray(), 0);
            } catch (IOException e) {
                // On failure a marker string is embedded in the message instead of the data.
                return "gzipAndBase64Data fail";
            }
        } else {
            return null;
        }
    }

    public static final void mustOk(boolean r) {
        if (!r) {
            fail();
        }
    }

    public static final void mustOk(boolean r, Object msg) {
        if (!r) {
            // The message object is turned into a string; null stays null and later becomes empty.
            fail(msg == null ? null : msg.toString());
        }
    }

    public static final void mustOk(boolean r, Object msg, Throwable t) {
        if (!r) {
            fail(msg == null ? null : msg.toString(), t);
        }
    }

    public static void setAssert(IAssert assertImpl) {
        sAssert = assertImpl;
    }

    public static void assertDie(Runnable cb, String msg, Throwable throwable) {
        boolean hasGuessJavaStackPrefix = false;
        Log.println(Log.ERROR, "gzm_DEBUG_UCAssert", "\n");
        if (msg == null) {
            msg = "";
        }
        // The message is prefixed with its length and split into lines; "a\nb" yields "UCAssert:
        // msglen = 3, msg:a" and "b".
        String[] msgLines = ("UCAssert: msglen = " + msg.length() + ", msg:" + msg).split("\n");
        int length = msgLines.length;
        for (int i2 = 0; i2 < length; i2++) {
            String line = msgLines[i2];
            // A line that looks like a Java stack trace line marks the message as carrying a
            // stack, and its logging is then deferred until after the real stack.
            if (line.startsWith("\tat ") || line.startsWith("Caused by: ") || line.startsWith("\t... ")) {
                hasGuessJavaStackPrefix = true;
            }
        }
        if (!hasGuessJavaStackPrefix) {
            for (String line : msgLines) {
                Log.println(Log.ERROR, "gzm_DEBUG_UCAssert", line);
            }
        }
        String stackType = STACK_TYPE_THROWABLE_STACK;
        if (throwable == null) {
            // Without a throwable, a new Throwable records the current call stack, and the label
            // changes to match.
            throwable = new Throwable();
            stackType = STACK_TYPE_CURRENT_STACK;
        }
        StringWriter s = new StringWriter();
        PrintWriter p = new PrintWriter(s);
        throwable.printStackTrace(p);
        // The stack-type header is printed once, just before the first trace line.
        boolean needPrintStackType = true;
        for (String line : s.toString().split("\n")) {
            if (needPrintStackType) {
                Log.println(Log.ERROR, "gzm_DEBUG_UCAssert", "Stack type:" + stackType);
                needPrintStackType = false;
            }
            Log.println(Log.ERROR, "gzm_DEBUG_UCAssert", line);
        }
        if (hasGuessJavaStackPrefix) {
            Log.println(Log.ERROR, "gzm_DEBUG_UCAssert", "Stack type:" + STACK_TYPE_MSG_STACK + ": please use assertDie(param throwable) instead of assertDie(param msg with stack trace) !!!!");
            for (String line : msgLines) {
                Log.println(Log.ERROR, "gzm_DEBUG_UCAssert", line);
            }
        }
        Log.println(Log.ERROR, "gzm_DEBUG_UCAssert", "end info: java assert\n");
        // The callback runs after all logging and before the throw.
        if (cb != null) {
            cb.run();
        }
        // Declared locally, so callers cannot catch it by this type, only as Error or Throwable.
        class UCAssertError extends Error {
        }
        throw new UCAssertError();
    }
}
