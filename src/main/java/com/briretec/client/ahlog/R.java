package com.briretec.client.ahlog;

public final class R {
    private R() {
    }
    public static final class bool {
        private bool() {
        }
        public static int alihaprotocol_test = 2131034117;
    }
}
