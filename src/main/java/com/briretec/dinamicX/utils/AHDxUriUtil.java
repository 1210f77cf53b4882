package com.briretec.dinamicX.utils;

import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * URL encoding for template values (UTF-8). A null input gives null; a value that can't be
 * decoded comes back unchanged.
 */
public class AHDxUriUtil {

    public static String urlEncode(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }

    public static String urlDecode(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }
}
