// Stand-in for the Motu crash reporter's report properties (outside crash-report service).
package com.alibaba.motu.crashreporter;

public class Propertys {
    public static class Property {
        public final String key;
        public final String value;

        public Property(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }
}
