/*
 * Shared string constants for the app: values naming the portal tabs, status values for the
 * consultation conversation list, date patterns and currency marks. The class holds no state or
 * logic, and every field is a public static final String.
 */
package com.taobao.selvodor;

public class TcConstants {
	
	public static final String TAB_PORTAL = "PortalActivity.tab";
	
	
	// tab 内容 begin
	public static final String TAB_PORTAL_INDEX = "index";
	public static final String TAB_PORTAL_HOME = "home";
	public static final String TAB_PORTAL_HOME_CONVLIST = "convlist";
    public static final String TAB_PORTAL_Patient ="patient";
	public static final String TAB_PORTAL_CONSULT = "consult";
	public static final String TAB_PORTAL_FAMILY = "plus";
	public static final String TAB_PORTAL_COMMUNITY_MANAGE = "community";
	public static final String TAB_PORTAL_PROFILE = "profile";
	
	/**
	 * The B2B tab values carry a "b2b_" prefix, so they stay distinct from the plain tab values
	 * above.
	 */
	public static final String TAB_PORTAL_B2B_HOME = "b2b_home";
	public static final String TAB_PORTAL_B2B_CLASS = "b2b_class";
	public static final String TAB_PORTAL_B2B_CART = "b2b_cart";
	public static final String TAB_PORTAL_B2B_PROFILE = "b2b_profile";

    public static final String TAB_PORTAL_TMALL = "order";
	
	// tab 内容 end
	// 咨询首页会话列表页面常量
	public static final String HOME_CONVLIST_WAITING = "wait"; // 等待接听
	public static final String HOME_CONVLIST_CONSULTING = "diagnosing"; // 问诊中
	public static final String HOME_CONVLIST_CONSULTED = "diagnosed"; // 已经问诊
	public static final String HOME_CONVLIST_RECHECK = "recheck"; // 待复诊
	public static final String HOME_CONVLIST_REVISIT = "fuzhen"; // 复诊

	/**
	 * Date patterns use SimpleDateFormat letters, where MM is month, mm is minutes and HH is the
	 * 24-hour clock. The patterns narrow from seconds down to a bare time of day.
	 */
	public static final String DATE_FORMAT_SECOND = "yyyy-MM-dd HH:mm:ss";

	public static final String DATE_FORMAT_MINUTE = "yyyy-MM-dd HH:mm";

	public static final String DATE_FORMAT_MOTH = "MM-dd HH:mm";
	public static final String DATE_FORMAT_LOCAL1 = "MM月dd日HH点";

	public static final String DATE_FORMAT_DAY = "yyyy-MM-dd";

	public static final String DATE_FORMAT_TODAY = "HH:mm";
	
	// 通用符号
	public static final String RMB_SYM_UNIT = "元";
	public static final String RMB_SYM = "￥";

}
