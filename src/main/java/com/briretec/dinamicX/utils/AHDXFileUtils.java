/*
 * Reads whole files into memory. readStringFromAssetsPath opens an asset through UtilsContext's
 * context and passes the stream to readStringFromInputStream, which decodes it with the platform
 * default charset in 1024-char chunks. getAssertsFile copies an asset's raw bytes in 8192-byte
 * chunks. I/O errors are printed or ignored and come back as null rather than being thrown.
 */
package com.briretec.dinamicX.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;

/**
 * Utils for file I/O
 */
public class AHDXFileUtils {

    /**
     * 从 assets 中读取字符串
     *
     * @param fileName
     * @return
     */
    public static String readStringFromAssetsPath(final String fileName) {
        // Stays null when the asset is missing or unreadable, and that null is returned.
        String cardJson = null;

        // The context is used without a null check, so UtilsContext must already hold one.
        Context context = UtilsContext.getContext();

        AssetManager am = context.getAssets();
        InputStream is = null;
        try {
            is = am.open(fileName);
            cardJson = AHDXFileUtils.readStringFromInputStream(is);
        } catch (final IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {

                }
            }
        }
        return cardJson;

    }

    /**
     * read data from InputStream to String
     *
     * @param is
     * @return the string read from InputStream
     */
    public static String readStringFromInputStream(InputStream is) {
        InputStreamReader isr = null;
        StringWriter sw = new StringWriter();
        // A null stream gives null rather than an empty string, which keeps "no input" apart from
        // an empty file.
        if (is == null) {
            try {
                sw.close();
            } catch (IOException e) {
            }
            return null;
        }
        try {
            isr = new InputStreamReader(is);
            sw = new StringWriter();
            char[] buffer = new char[1024];
            int len;
            while ((len = isr.read(buffer)) != -1) {
                // Only the len chars actually read are written, so a short last read such as 452
                // of 1024 adds no stale buffer content.
                sw.write(buffer, 0, len);
            }
            return sw.toString();
        } catch (final IOException e) {
            e.printStackTrace();
        } finally {
            try {
                sw.close();
            } catch (IOException e) {
            }
            // Closing the reader also closes the caller's stream, so the stream cannot be reused
            // after this returns.
            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException e) {
                }
            }
        }
        return null;
    }

    public static byte[] getAssertsFile(Context context, String assetsName) {
        AssetManager am = context.getAssets();
        InputStream is = null;
        try {
            is = am.open(assetsName);

            if (is == null) {
                return null;
            }

            BufferedInputStream bis = null;
            try {
                bis = new BufferedInputStream(is);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int len;
                while ((len = bis.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                // Bytes are copied unchanged, so binary assets keep their content, but the whole
                // asset must fit in memory.
                return out.toByteArray();
            } catch (IOException e) {

            } finally {
                if (bis != null) {
                    try {
                        bis.close();
                    } catch (Exception ignored) {

                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
