package com.briretec.client.uitils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Encoding helpers for data sent to the server.
 */
public class EncodeUtil {

    /** Base64 (no line breaks) of the UTF-8 bytes; "" for null. */
    public static String safeBase64Encode2String(String text) {
        if (text == null) {
            return "";
        }
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
