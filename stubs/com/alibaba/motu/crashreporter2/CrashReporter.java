// Stand-in for the Motu crash reporter's core (outside crash-report service): the properties each report carries.
package com.alibaba.motu.crashreporter2;

import com.alibaba.motu.crashreporter.Propertys;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CrashReporter {
    private static final CrashReporter INSTANCE = new CrashReporter();
    public final Map<String, String> properties = new ConcurrentHashMap<>();

    public static CrashReporter getInstance() {
        return INSTANCE;
    }

    public void setProperty(Propertys.Property property) {
        properties.put(property.key, property.value);
    }
}
