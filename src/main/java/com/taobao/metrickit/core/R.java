package com.taobao.metrickit.core;

public final class R {
    private R() {}

    public static final class bool {
        public static int alihacore_test = 2131034116;
        public static int tbrest_test = 2131034121;

        private bool() {}
    }
}
