/*
 * Opens screens in two ways: openActivity launches an activity in the app's own package by class
 * name, and openUrl hands routing to the router provider held by the container.
 */
package com.briretec.client.uitils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.briretec.client.config.AHProviderContainer;
import com.briretec.client.config.provider.IRouterProvider;
import com.taobao.diandian.util.AHLog;

public class PageJumpUtil {
    private static final String TAG = "PageJumpUtil";

    public static void openActivity(final Context context, String activityName, Bundle bundle) {
        AHLog.Logd(TAG, String.format("activityName:%s, bundle:%s", activityName, bundle));
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), activityName);
        if (bundle != null) {
            intent.putExtras(bundle);
        }

        // Starting an activity from a non-Activity context such as an application or service
        // requires FLAG_ACTIVITY_NEW_TASK, or Android throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void openUrl(final Context context, String url) {
        // No extras, no login required, no replace.
        openUrl(context, url, null, false, false);
    }

    public static void openUrl(final Context context, String url, Bundle bundle, boolean needLogin, boolean replace) {
        // Looks the provider up on every call.
        AHProviderContainer.getInstance().get(IRouterProvider.class).openUrl(context, url, bundle, needLogin, replace);
    }
}
