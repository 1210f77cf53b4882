/*
 * Launches a web-view activity by explicit class name, packing the URL, a title-bar flag, the
 * title text and a home-page flag into intent extras. The overloads without an activity take the
 * top activity from PageStack and do nothing when there is none. The class also reads one query
 * parameter from a URL and keeps a replaceable launcher activity name and default title in static
 * fields. It builds a version string from the platform, the GlobalConfig version and the screen
 * resolution, and caches that string after the first call.
 */
package com.briretec.client.privacy.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.briretec.client.global.PageStack;
import com.taobao.selvodor.GlobalConfig;

public class SystemWebViewUtils {
    public static final String SHOW_PRIVACY_DIALOG_URL = "aklink://openPrivacyPage";

    public static final String OPEN_PAGE_URL = "aklink://openNewPage";
    public static final String URL_KEY_DEST_URL = "url";

    public static final String URL_KEY_TITLE = "title";
    public static final String URL_KEY_HIDE_TITLE_BAR = "hideNavigateBar";
    public static final String HIDE_TITLE_BAR = "1";

    /**
     * Extra keys under which startSystemWebViewActivity stores the url, the title-bar flag and the
     * title text; HOME_WEB_EXTRA below holds the home-page flag.
     */
    public static final String URL_EXTRA = "url_extra";
    public static final String SHOW_TITLE_BAR_EXTRA = "show_title_bar_extra";
    public static final String TITLE_BAR_STR_EXTRA = "title_bar_str_extra";

    public static final String NEW_WEB_CONTAINER_PREFIX_ONLINE = "https://briretec.taobao.com/setting_about_h5_static_page";
    public static final String NEW_WEB_CONTAINER_PREFIX_PRE = "https://alihealthnew.wapa.taobao.com/setting_about_h5_static_page";

    /**
     * Stays null until getVersionInfo first builds it, and is never rebuilt after that.
     */
    private static String VERSION_INFO;
    /**
     * Only the getter and setter below read or replace this value; nothing else in this class uses
     * it.
     */
    private static String LAUNCHER_ACTIVITY_NAME = "com.uc.platform.sample.LauncherActivity";
    private static String DEFAULT_TITLE = " ";

    public static final String HOME_WEB_EXTRA = "is_home_web";


    /**
     * Opens the URL as a home page, with no title bar and an empty title.
     */
    public static void startHomePageWebActivity(String url) {
        startSystemWebViewActivity(url, false, "", true);
    }

    public static void startSystemWebViewActivity(String url, boolean showTitle, String titleStr) {
        Activity currentActivity = PageStack.getInstance().getTopActivity();
        if (currentActivity != null) {
            startSystemWebViewActivity(currentActivity, url, showTitle, titleStr, false);
        }
    }

    public static void startSystemWebViewActivity(String url, boolean showTitle, String titleStr, boolean isHomeWeb) {
        Activity currentActivity = PageStack.getInstance().getTopActivity();
        if (currentActivity != null) {
            startSystemWebViewActivity(currentActivity, url, showTitle, titleStr, isHomeWeb);
        }
    }

    public static void startSystemWebViewActivity(Activity activity, String url, boolean showTitle, String titleStr, boolean isHomeWeb) {
        // A null activity or an empty url returns silently without any launch.
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        // The target is named by a string in the app's own package, so startActivity fails if no
        // activity with that class name is declared.
        ComponentName cn = new ComponentName(activity.getApplication().getPackageName(), "com.briretec.client.privacy.activity.SystemWebViewActivity");
        Intent intent = new Intent();
        intent.setComponent(cn);
        intent.putExtra(URL_EXTRA, url);
        intent.putExtra(SHOW_TITLE_BAR_EXTRA, showTitle);
        intent.putExtra(TITLE_BAR_STR_EXTRA, titleStr);
        intent.putExtra(HOME_WEB_EXTRA, isHomeWeb);
        activity.startActivity(intent);
    }

    public static String getStringParaFromUrl(String url, String paramName) {
        String ret = "";
        if (TextUtils.isEmpty(url)) {
            return ret;
        }
        Uri uri = Uri.parse(url);
        if (uri != null) {
            ret = uri.getQueryParameter(paramName);
        }
        return ret;
    }

    public static String getLauncherActivityName() {
        return LAUNCHER_ACTIVITY_NAME;
    }

    public static void setLauncherActivityName(String activityName) {
        SystemWebViewUtils.LAUNCHER_ACTIVITY_NAME = activityName;
    }

    public static String getDefaultTitle() {
        return DEFAULT_TITLE;
    }

    public static void setDefaultTitle(String title) {
        SystemWebViewUtils.DEFAULT_TITLE = title;
    }

    /**
     * 获取Version信息
     */
    public static String getVersionInfo(Context context) {
        // The context is used only on the first call, so a later change in resolution never
        // appears in the cached string.
        if (VERSION_INFO == null) {
            // With version "1.2.3" on a 1080x2340 screen, this gives
            // "android_1.2.3_1080x2340_sTTID".
            VERSION_INFO = String.format("%s_%s_%s_%s", "android", GlobalConfig.getVersion(), getResolution(context), "sTTID");
        }
        return VERSION_INFO;
    }

    /**
     * 获取分辨率
     */
    public static String getResolution(Context context) {
        try {
            // Width comes before height, for example "1080x2340"; both values are read through the
            // wrapper's static getters.
            return String.format("%dx%d", com.alibaba.wireless.security.aopsdk.replace.android.util.DisplayMetrics.getwidthPixels(context.getResources().getDisplayMetrics()),
                    com.alibaba.wireless.security.aopsdk.replace.android.util.DisplayMetrics.getheightPixels(context.getResources().getDisplayMetrics()));
        } catch (Throwable t) {
            // Any failure is rethrown unchecked, so getVersionInfo propagates it and leaves
            // VERSION_INFO null.
            throw new RuntimeException(t);
        }
    }
}
