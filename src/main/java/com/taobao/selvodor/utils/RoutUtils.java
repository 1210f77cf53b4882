/*
 * Starts activities: a debug screen by class name, the in-app BrowserActivity with a URL extra, or
 * any activity by class or by package and class name. Each launcher falls back to the application
 * context plus FLAG_ACTIVITY_NEW_TASK when it lacks a usable caller context. Android needs a new
 * task when an activity is started from a non-Activity context.
 */
package com.taobao.selvodor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.taobao.selvodor.GlobalConfig;
import com.taobao.selvodor.webview.BrowserActivity;
import com.taobao.diandian.util.AHLog;

public class RoutUtils {
    private static final String TAG = "RoutUtils";

    /**
     * Extra key under which openWebPageWithoutShareIcon stores the URL.
     */
    public static final String URL_EXTRA_KEY = "url";


    /**
     *  进入测试界面
     */

    public static void gotoTestActivity(){
        Context context = GlobalConfig.getApplication();
        Intent intent = new Intent();
        // The target is named by string, so if that class is absent from the installed app,
        // startActivity throws ActivityNotFoundException.
        intent.setClassName(context, "com.briretec.debug_tools.activity.TestMainActivity");

        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);

    }


    /**
     * 在APP内部打开自主H5界面，而且不显示分享
     */
    public static void openWebPageWithoutShareIcon(Context context, String url) {
        try {
            Uri uri = Uri.parse(url);
            Uri.Builder builder = uri.buildUpon();
            // Appends rather than replaces: a URL with query a=1 becomes
            // a=1&hideNaviBarRightItem=1, and any existing parameter of that name is kept
            // alongside the new one.
            builder.appendQueryParameter("hideNaviBarRightItem", "1");
            uri = builder.build();
            url = uri.toString();

            Bundle bundle = new Bundle();
            bundle.putString(URL_EXTRA_KEY, url);

            switchPanel(context, BrowserActivity.class, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }





    /**
     * 跳转H5等页面
     *
     * @param context
     * @param activityClass
     */

    public static void switchPanel(Context context,
                                   Class<?> activityClass, Bundle bundle) {
        // The intent is built from the application context; the component it names is the same
        // whichever context later starts it.
        Intent intent = new Intent(GlobalConfig.getApplication().getApplicationContext(),
                activityClass);

        AHLog.Logd(TAG, activityClass.getName());
        if (bundle != null) {
            intent.putExtras(bundle);
        }

        // Identity check: null or the application context itself takes the new-task branch, and
        // any other context starts the activity directly.
        if (context != GlobalConfig.getApplication().getApplicationContext() &&
                context != null) {
            context.startActivity(intent);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            GlobalConfig.getApplication().getApplicationContext().startActivity(intent);
        }
    }



    public static void switchPanel(final Context context,
                                   String packgeName, String className) {
        switchPanel(context, packgeName, className, null);
    }

    public static void switchPanel(final Context context,
                                   String packgeName, String className, Bundle bundle) {
        Intent intent = new Intent();
        // Explicit component by package and class name, so it can target another installed app.
        intent.setClassName(packgeName, className);

        /* put bundler into intent */
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        /* start the activity */
        if (context != GlobalConfig.getApplication().getApplicationContext() &&
                context != null) {
            context.startActivity(intent);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            GlobalConfig.getApplication().getApplicationContext().startActivity(intent);
        }
    }


}
