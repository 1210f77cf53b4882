package com.taobao.update.monitor;

public final class R {
	private R() {}

	public static final class anim {
		public static int dialog_main_hide_amination=2130772015;
		public static int dialog_main_show_amination=2130772016;
		public static int dialog_root_hide_amin=2130772017;
		public static int dialog_root_show_amin=2130772018;

		private anim() {}
	}
	public static final class attr {
		public static int cardBackgroundColor=2130968797;
		public static int cardCornerRadius=2130968798;
		public static int cardElevation=2130968799;
		public static int cardMaxElevation=2130968801;
		public static int cardPreventCornerOverlap=2130968802;
		public static int cardUseCompatPadding=2130968803;
		public static int contentPadding=2130968910;
		public static int contentPaddingBottom=2130968911;
		public static int contentPaddingLeft=2130968912;
		public static int contentPaddingRight=2130968913;
		public static int contentPaddingTop=2130968914;

		private attr() {}
	}
	public static final class color {
		public static int B_A=2131099648;
		public static int C_white=2131099649;
		public static int E_black_light_3=2131099650;
		public static int F_black_light_4=2131099651;
		public static int G=2131099652;
		public static int G_black_light_5=2131099653;
		public static int H_orange_light_1=2131099654;
		public static int K_black_light_6=2131099655;
		public static int T=2131099656;
		public static int cardview_dark_background=2131100020;
		public static int cardview_light_background=2131100021;
		public static int cardview_shadow_end_color=2131100022;
		public static int cardview_shadow_start_color=2131100023;
		public static int orange=2131100192;
		public static int thumbColor=2131100244;
		public static int transparent=2131100290;

		private color() {}
	}
	public static final class dimen {
		public static int cardview_compat_inset_shadow=2131165512;
		public static int cardview_default_elevation=2131165513;
		public static int cardview_default_radius=2131165514;

		private dimen() {}
	}
	public static final class drawable {
		public static int background_transparent=2131231564;
		public static int bundle_bg=2131231591;
		public static int button=2131231592;
		public static int button_bg_gray=2131231593;
		public static int button_bg_normal=2131231594;
		public static int button_text_normal=2131231596;
		public static int cancel=2131231598;
		public static int checkbox=2131231601;
		public static int checkbox_locked=2131231602;
		public static int checkbox_locked_unchecked=2131231603;
		public static int checkbox_normal=2131231604;
		public static int checkbox_on=2131231605;
		public static int custorm_button=2131231609;
		public static int dialog_background=2131231633;
		public static int progress=2131231766;
		public static int progress_bg=2131231767;
		public static int progress_drawable=2131231768;
		public static int progress_horizontal_bg=2131231769;
		public static int shape_accept_button=2131231787;
		public static int shape_button_gray_dw=2131231788;
		public static int shape_button_gray_nm=2131231789;
		public static int shape_button_normal_ds=2131231790;
		public static int shape_button_normal_dw=2131231791;
		public static int shape_button_normal_gray_dw=2131231792;
		public static int shape_button_normal_gray_nm=2131231793;
		public static int shape_button_normal_nm=2131231794;
		public static int shape_cancel_button=2131231795;
		public static int shape_circle_cancel=2131231799;
		public static int shape_update_dialog_v2=2131231806;
		public static int update_confirm=2131231835;
		public static int update_logo=2131231836;
		public static int update_notify=2131231837;

		private drawable() {}
	}
	public static final class id {
		public static int card_view=2131362375;
		public static int close_btn=2131362458;
		public static int downloadBar=2131362567;
		public static int downloadImage=2131362568;
		public static int downloadText=2131362569;
		public static int image_button=2131362792;
		public static int line=2131362989;
		public static int message_scrollView=2131363158;
		public static int pb1=2131363264;
		public static int shape_bacground=2131363580;
		public static int text_content=2131363736;
		public static int text_title=2131363739;
		public static int title_image=2131363775;
		public static int tvUpdatePercent=2131363820;
		public static int update_button_accept=2131364092;
		public static int update_button_accept_v2=2131364093;
		public static int update_button_cancel=2131364094;
		public static int update_button_cancel_v2=2131364095;
		public static int update_contentDialog=2131364096;
		public static int update_contentDialog_v2=2131364097;
		public static int update_dialog_content=2131364098;
		public static int update_dialog_rootView=2131364099;
		public static int update_dialog_rootView_v2=2131364100;
		public static int update_header_img_v2=2131364101;
		public static int update_imageview_cancel_v2=2131364102;
		public static int update_message=2131364103;
		public static int update_message_v2=2131364104;
		public static int update_rootDialog=2131364106;
		public static int update_title=2131364108;
		public static int update_title_v2=2131364109;

		private id() {}
	}
	public static final class layout {
		public static int custom_update_dialog=2131558680;
		public static int update_coerce=2131559016;
		public static int update_dialog=2131559017;
		public static int update_dialog_v2=2131559018;
		public static int update_notification=2131559020;

		private layout() {}
	}
	public static final class string {
		public static int atlasdd_deploy_sucess_tip=2131821101;
		public static int confirm_forceupdate_cancel=2131821132;
		public static int confirm_forceupdate_install=2131821133;
		public static int confirm_install_hint=2131821134;
		public static int confirm_install_hint1=2131821135;
		public static int dialog_message_update_newversion=2131821145;
		public static int dialog_title_update_progress=2131821146;
		public static int exit=2131821159;
		public static int install=2131821197;
		public static int notice_errorupdate=2131821276;
		public static int notice_noupdate=2131821277;
		public static int notice_undercapacity=2131821278;
		public static int notice_update_app=2131821279;
		public static int notice_update_checking=2131821280;
		public static int notice_update_err_io=2131821281;
		public static int notice_update_err_md5=2131821282;
		public static int notice_update_err_network=2131821283;
		public static int notice_update_err_nonetwork=2131821284;
		public static int notice_update_err_url=2131821285;
		public static int notice_update_service_err=2131821286;
		public static int updata_lephone_text=2131821374;
		public static int updata_shakira_text=2131821375;
		public static int update_no_network=2131821376;
		public static int update_no_sdcard=2131821377;
		public static int update_no_sdcard_space=2131821378;
		public static int update_notification_downloading=2131821379;
		public static int update_notification_error=2131821380;
		public static int update_notification_fail=2131821381;
		public static int update_notification_finish=2131821382;
		public static int update_notification_start=2131821383;

		private string() {}
	}
	public static final class style {
		public static int Base_CardView=2131886137;
		public static int CardView=2131886355;
		public static int CardView_Dark=2131886356;
		public static int CardView_Light=2131886357;

		private style() {}
	}
	public static final class styleable {
		public static int CardView_android_minHeight=1;
		public static int CardView_android_minWidth=0;
		public static int CardView_cardBackgroundColor=2;
		public static int CardView_cardCornerRadius=3;
		public static int CardView_cardElevation=4;
		public static int CardView_cardMaxElevation=5;
		public static int CardView_cardPreventCornerOverlap=6;
		public static int CardView_cardUseCompatPadding=7;
		public static int CardView_contentPadding=8;
		public static int CardView_contentPaddingBottom=9;
		public static int CardView_contentPaddingLeft=10;
		public static int CardView_contentPaddingRight=11;
		public static int CardView_contentPaddingTop=12;
		public static int[] CardView={
			android.R.attr.minWidth, android.R.attr.minHeight, com.taobao.update.monitor.R.attr.cardBackgroundColor, com.taobao.update.monitor.R.attr.cardCornerRadius, com.taobao.update.monitor.R.attr.cardElevation, com.taobao.update.monitor.R.attr.cardMaxElevation, com.taobao.update.monitor.R.attr.cardPreventCornerOverlap, com.taobao.update.monitor.R.attr.cardUseCompatPadding, com.taobao.update.monitor.R.attr.contentPadding, com.taobao.update.monitor.R.attr.contentPaddingBottom, com.taobao.update.monitor.R.attr.contentPaddingLeft, com.taobao.update.monitor.R.attr.contentPaddingRight, com.taobao.update.monitor.R.attr.contentPaddingTop
		};

		private styleable() {}
	}
}
