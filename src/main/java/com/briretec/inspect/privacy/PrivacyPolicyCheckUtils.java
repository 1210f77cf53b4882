/*
 * A process-wide singleton that gates the app on privacy consent. checkPrivacyPolicy reads the
 * agreement flag and either runs the callback from setAgreeCallback or shows PrivacyDialog on the
 * activity from setActivity. Agreeing stores the flag and re-enters checkPrivacyPolicy, which now
 * runs the callback. Declining shows PrivacyAgainDialog, which can re-show the first dialog or
 * kill the app. setActivity and setAgreeCallback therefore need to be called before
 * checkPrivacyPolicy.
 */
package com.briretec.inspect.privacy;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.taobao.selvodor.GlobalConfig;
import com.taobao.diandian.util.AHLog;
import com.ut.mini.module.appstatus.UTAppStatusMonitor;

public class PrivacyPolicyCheckUtils {

    private static final String TAG = "PrivacyPolicy";

    public final static String GUIDE_PREFERENCE = "guide.preferences";

    private final static String SP_ALREADY_QUERY_PERMISSION = "already_query_permission";//是否已经查询过手机权限

    /**
     * Key of the boolean agreement flag in the guide.preferences file; it is public and not final,
     * so other code can reassign it.
     */
    public static String SP_PRIVACY_POLICY_VERSION = "agree_privacy_policy";

    private PrivacyDialog mPrivacyDialog;
    private PrivacyAgainDialog mPrivacyAgainDialog;
    private Activity mActivity;
    private Runnable mAgreeCallback;

    /**
     * Null means not yet read; once set it is returned as is and not read from preferences again.
     */
    private Boolean isAgreePrivacyPolicy;
    private SharedPreferences sp;

    /**
     * Created eagerly at class load, so GlobalConfig.getApplication must already return the
     * application by then.
     */
    private static PrivacyPolicyCheckUtils instance = new PrivacyPolicyCheckUtils();

    private PrivacyPolicyCheckUtils() {
        sp = GlobalConfig.getApplication().getSharedPreferences(GUIDE_PREFERENCE, Context.MODE_PRIVATE);
    }

    public static PrivacyPolicyCheckUtils getInstance() {
        return instance;
    }
    /**
     * Dismisses any showing dialog and drops all references, including the preferences. The cached
     * isAgreePrivacyPolicy value is kept, so later checks still answer from it.
     */
    public void destroy() {
        if (mPrivacyDialog != null && mPrivacyDialog.isShowing()) {
            mPrivacyDialog.dismiss();
        }
        mPrivacyDialog = null;
        if (mPrivacyAgainDialog != null && mPrivacyAgainDialog.isShowing()) {
            mPrivacyAgainDialog.dismiss();
        }
        mPrivacyAgainDialog = null;
        mAgreeCallback = null;
        sp = null;
        mActivity = null;
    }

    public void setAgreeCallback(Runnable mAgreeCallback) {
        this.mAgreeCallback = mAgreeCallback;
    }

    public void setActivity(Activity mActivity) {
        this.mActivity = mActivity;
    }

    public boolean isAlreadyAgreePrivacyPolicy() {
        if (isAgreePrivacyPolicy == null && sp != null) {
            isAgreePrivacyPolicy = sp.getBoolean(SP_PRIVACY_POLICY_VERSION, false);
        }
        return isAgreePrivacyPolicy;
    }

    /**
     * Updates the cached flag first, then writes the preference asynchronously with apply.
     */
    private void agreePrivacyPolicy() {
        isAgreePrivacyPolicy = true;
        if (sp != null) {
            sp.edit().putBoolean(SP_PRIVACY_POLICY_VERSION, true).apply();
        }
    }

    /**
     * 显示隐私协议弹窗
     */
    private void showPrivacyDialog() {
        if (mPrivacyDialog == null) {
            // Each dialog is built once and reused, so it keeps the mActivity that was set when it
            // was first created.
            mPrivacyDialog = new PrivacyDialog(mActivity, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AHLog.Logi(TAG, "agree with first dialog");
                    //do agree
                    agreePrivacyPolicy();
                    //go on
                    checkPrivacyPolicy();
                    // Runs after checkPrivacyPolicy has already invoked the agree callback,
                    // passing null as the activity.
                    UTAppStatusMonitor.getInstance().onActivityStarted(null);
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //不同意协议
                    showPrivacyAgainDialog();
                }
            });
        }
        mPrivacyDialog.show();
    }

    private void showPrivacyAgainDialog() {
        if (mPrivacyAgainDialog == null) {
            // Receives the first dialog so its positive button can show that same instance again.
            mPrivacyAgainDialog = new PrivacyAgainDialog(mActivity, mPrivacyDialog);
        }
        mPrivacyAgainDialog.show();
    }

    public void checkPrivacyPolicy() {
        if (!isAlreadyAgreePrivacyPolicy()) {
            showPrivacyDialog();
        } else {
            mAgreeCallback.run();
        }
    }
}
