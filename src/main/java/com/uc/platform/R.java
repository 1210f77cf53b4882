package com.uc.platform;

public final class R {

    private R() {
        // do not instance me
    }

    public static final class string {

        public static int app_name = 2131821035;

        private string() {
            // do not instance me
        }
    }
}
