// Stand-in for the UC web core's global settings (outside SDK): the boolean switches the app sets, kept by name.
package com.uc.webview.export.extension;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UCSettings {
    private static final Map<String, Boolean> sBoolValues = new ConcurrentHashMap<>();

    public static void setGlobalBoolValue(String key, boolean value) {
        sBoolValues.put(key, value);
    }

    public static boolean getGlobalBoolValue(String key) {
        Boolean value = sBoolValues.get(key);
        return value != null && value;
    }
}
