/*
 * Starts activities by class name, optionally with a Bundle of extras. Every path needs the
 * application from AHBaseUtils and silently does nothing when it is null. The two-argument and
 * three-argument switchPanel chain down to the four-argument form using the application's own
 * package name. The ForResult variants start the activity from the given Activity or Fragment so
 * the result returns there.
 */
package com.briretec.client.uitils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.briretec.client.baseutils.AHBaseUtils;

/**
 * page jump utils
 */
public class AHPageJumpUtils {

    private static final String TAG = "ActivityJumpUtil";

    /**
     * 切换界面
     *
     * @param activityName 界面名称
     */
    public static void switchPanel(Context context, String activityName) {
        switchPanel(context, activityName, null);
    }

    /**
     * 切换界面
     *
     * @param activityName 界面名称
     * @param bundle 数据包
     */
    public static void switchPanelForResult(Context context, String activityName, Bundle bundle, int requestCode) {
        // Without the application no package name can be resolved, so the jump is skipped.
        if (AHBaseUtils.getInstance().getApplication() == null) {
            return;
        }
        String.format("activityName:%s, bundle:%s", activityName, bundle);
        Intent intent = new Intent();
        intent.setClassName(AHBaseUtils.getInstance().getApplication().getPackageName(), activityName);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        ((Activity)context).startActivityForResult(intent, requestCode);
    }

    /**
     * 切换界面
     *
     * @param activityName 界面名称
     * @param bundle 数据包
     */
    public static void switchPanelForResultFromFragment(Fragment fragment, String activityName, Bundle bundle, int requestCode) {
        // Starting from the fragment delivers the result to the fragment's own onActivityResult
        // rather than to its host activity's.
        if (AHBaseUtils.getInstance().getApplication() == null) {
            return;
        }
        String.format("activityName:%s, bundle:%s", activityName, bundle);
        Intent intent = new Intent();
        intent.setClassName(AHBaseUtils.getInstance().getApplication().getPackageName(), activityName);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * 切换界面
     *
     * @param activityName 界面名称
     * @param bundle 数据包
     */
    public static void switchPanel(Context context, String activityName, Bundle bundle) {
        if (AHBaseUtils.getInstance().getApplication() == null) {
            return;
        }
        // Targets an activity inside this application's own package.
        switchPanel(context, AHBaseUtils.getInstance().getApplication().getPackageName(), activityName, bundle);
    }

    public static void switchPanel(Context context, String packageName, String activityName, Bundle bundle) {
        String.format("packageName:%s, activityName:%s, bundle:%s", packageName, activityName, bundle);
        Intent intent = new Intent();
        intent.setClassName(packageName, activityName);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // Checked after the intent is built, so returning here discards it without starting
        // anything.
        if (AHBaseUtils.getInstance().getApplication() == null) {
            return;
        }
        // A non-application context starts the activity directly. A null context or the
        // application context itself falls back to the application context with
        // FLAG_ACTIVITY_NEW_TASK, which Android requires when an activity is started from outside
        // an activity.
        if (context != AHBaseUtils.getInstance().getApplication().getApplicationContext() && context != null) {
            context.startActivity(intent);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AHBaseUtils.getInstance().getApplication().getApplicationContext().startActivity(intent);
        }
    }

}
