package com.taobao.pha.core;

public final class R {
	private R() {
	}

	public static final class anim {
		private anim() {
		}

		public static int sub_fragment_slide_in = 2130772043;
		public static int sub_fragment_slide_out = 2130772044;
		public static int tab_fragment_fade_in = 2130772045;
		public static int tab_fragment_fade_out = 2130772046;
		public static int tab_fragment_push_right_in = 2130772047;
		public static int tab_fragment_push_right_out = 2130772048;
	}

	public static final class color {
		private color() {
		}

		public static int swipe_color_1 = 2131100229;
		public static int swipe_color_2 = 2131100230;
		public static int swipe_color_3 = 2131100231;
		public static int swipe_color_4 = 2131100232;
	}

	public static final class drawable {
		private drawable() {
		}

		public static int pha_icon_back = 2131231760;
		public static int pha_message_more_bg = 2131231761;
		public static int shape_circle1 = 2131231796;
		public static int shape_circle2 = 2131231797;
		public static int shape_circle3 = 2131231798;
		public static int shape_circle_header_dark = 2131231800;
		public static int shape_circle_header_light = 2131231801;
	}

	public static final class id {
		private id() {
		}

		public static int circle1 = 2131362416;
		public static int circle2 = 2131362417;
		public static int circle3 = 2131362418;
		public static int pha_page_container = 2131363318;
		public static int pha_sub_page_container = 2131363319;
		public static int pha_tab_bar_container = 2131363320;
		public static int pha_tab_bar_view = 2131363321;
		public static int pha_tab_image = 2131363322;
		public static int pha_tab_name = 2131363323;
		public static int pha_view_pager = 2131363324;
		public static int pha_view_pager_root_view = 2131363325;
		public static int splash_back = 2131363617;
		public static int splash_icon = 2131363618;
		public static int splash_name = 2131363620;
		public static int splash_title = 2131363626;
		public static int tab_page_container = 2131363696;
	}

	public static final class layout {
		private layout() {
		}

		public static int refresh_header = 2131558976;
		public static int splash_view = 2131558982;
		public static int tab_container_main = 2131558989;
		public static int tab_item_view = 2131558990;
	}

	public static final class string {
		private string() {
		}

		public static int app_name = 2131821035;
	}
}
