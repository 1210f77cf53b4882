package com.taobao.selvodor.utils;

import android.database.Cursor;

import com.taobao.selvodor.GlobalConfig;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.Socket;
import java.util.zip.ZipFile;

/**
 * Static helpers for closing resources. Each closeSafely overload returns false both for null and
 * for a failed close, so callers cannot tell the two apart.
 */
public final class JKIoUtil {

    /**
     * 安全的关闭 {@link Closeable}.
     *
     * @param closeable instance of the {@link Closeable} to close.
     *
     * @return {@code true} represents success, {@code false} otherwise.
     */
    public static boolean closeSafely(final Closeable closeable) {
        if (null == closeable) {
            return false;
        }

        try {
            closeable.close();
            return true;
        } catch (final Exception e) {
            // The exception is always swallowed. Its stack trace is printed only when logging is
            // enabled, so a failed close is otherwise silent.
            if (GlobalConfig.LOG_ENABLED) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * 安全的关闭 {@link Cursor}.
     *
     * @param cursor instance of the {@link Cursor} to close.
     *
     * @return {@code true} represents success, {@code false} otherwise.
     */
    public static boolean closeSafely(final Cursor cursor) {
        if (null == cursor) {
            return false;
        }

        try {
            cursor.close();
            return true;
        } catch (final Exception e) {
            if (GlobalConfig.LOG_ENABLED) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * 安全的关闭 {@link Socket}.
     *
     * @param socket instance of the {@link Socket} to close.
     *
     * @return {@code true} represents success, {@code false} otherwise.
     */
    public static boolean closeSafely(final Socket socket) {
        if (null == socket) {
            return false;
        }

        try {
            socket.close();
            return true;
        } catch (final Exception e) {
            if (GlobalConfig.LOG_ENABLED) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * 安全地关闭给定的 {@link ZipFile}.
     *
     * @param zipfile represent the instance of the {@link ZipFile} to close.
     *
     * @return {@code true} represents success, {@code false} otherwise.
     */
    public static boolean closeSafely(final ZipFile zipfile) {
        if (null == zipfile) {
            return false;
        }

        try {
            zipfile.close();
            return true;
        } catch (final Exception e) {
            if (GlobalConfig.LOG_ENABLED) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * 安全的关闭给定的 {@link Object}.
     *
     * @param object represent the instance of an object with a {@code close} method.
     *
     * @return {@code true} represents success, {@code false} otherwise.
     */
    @Deprecated
    public static boolean closeSafely(final Object object) {
        if (null == object) {
            return false;
        }

        try {
            // The class comes from the object's runtime type. getMethod only finds a public
            // no-argument close, and anything else ends in the catch block with a false return.
            final Class<?> clazz = Class.forName(object.getClass().getName());
            final Method method = clazz.getMethod("close");
            method.invoke(object);

            return true;
        } catch (final Exception e) {
            if (GlobalConfig.LOG_ENABLED) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Returns null for a null stream or on IOException. The caller's stream is closed in every
     * case because closing the buffered wrapper also closes the stream inside it.
     */
    public static byte[] readDataFromStream(InputStream inputStream) {
        if(inputStream == null)
            return null;
        byte[] data = null;
        BufferedInputStream bufferedInputStream = null;
        try {
            bufferedInputStream = new BufferedInputStream(inputStream);
            // The stream is read in chunks until its end and the bytes are collected.
            final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            final byte[] buffer = new byte[8192];
            int count;
            while ((count = bufferedInputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, count);
            }
            data = outputStream.toByteArray();

        } catch (IOException e) {
            e.printStackTrace();
            data = null;

        } finally {
            closeSafely(bufferedInputStream);
        }

        return data;
    }
}
