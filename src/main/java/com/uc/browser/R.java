package com.uc.browser;

public final class R {
    private R() {
    }

    public static final class string {
        public static int app_name = 2131821035;

        private string() {
        }
    }
}
