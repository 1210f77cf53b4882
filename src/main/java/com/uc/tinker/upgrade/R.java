package com.uc.tinker.upgrade;

public final class R {

    private R() {
    }

    public static final class layout {

        private layout() {
        }

        public static int activity_tinker_upgrade = 2131558464;

        public static int upgrade_result = 2131559021;
    }

    public static final class string {

        private string() {
        }

        public static int title_activity_tinker_upgrade = 2131821346;

        public static int app_name = 2131821035;
    }

    public static final class id {

        private id() {
        }

        public static int item_result_textView = 2131362828;

        public static int item_info_textView = 2131362826;

        public static int deploy_result_textView = 2131362529;

        public static int result_finish_button = 2131363416;

        public static int result_layout = 2131363417;

        public static int cancel_button = 2131362371;

        public static int update_tips = 2131364107;

        public static int deploy_info_textView = 2131362528;

        public static int update_progress = 2131364105;
    }

    public static final class dimen {

        private dimen() {
        }

        public static int fab_margin = 2131165583;
    }

}
