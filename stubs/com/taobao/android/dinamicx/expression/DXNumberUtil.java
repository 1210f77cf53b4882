// Stand-in for DinamicX's number helper (outside SDK).
package com.taobao.android.dinamicx.expression;

public class DXNumberUtil {
    public static int parseInt(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return (int) Double.parseDouble(String.valueOf(value).trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
