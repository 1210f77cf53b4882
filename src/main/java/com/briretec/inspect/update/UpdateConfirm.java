/*
 * Shows the SDK's update confirmations as an AhAppUpgradeDialog on the top activity.
 * alertForConfirm either shows the dialog at once or registers a lifecycle callback. That callback
 * shows it on the first resumed activity that qualifies and then unregisters itself. Button
 * presses forward to the SDK's UserAction and record the matching stage in APKUpdaterMonitor. A
 * static flag tracks whether the dialog is up, so other code can query it.
 */
package com.briretec.inspect.update;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.briretec.client.global.PageStack;
import com.taobao.diandian.util.AHLog;
import com.taobao.update.Config;
import com.taobao.update.adapter.UIConfirm;
import com.taobao.update.adapter.UserAction;
import com.taobao.update.framework.UpdateRuntime;

public class UpdateConfirm implements UIConfirm {

    private static final String TAG = "UpdateConfirmDialog";

    /**
     * Set just before show, and cleared on dismiss, on cancel, or when show throws; static, so one
     * value is shared by all instances.
     */
    private static boolean mUpDialogShowing = false;



    /**
     * Clears the showing flag; both the cancel and dismiss paths call it.
     */
    private void afterAhAppUpgradeDialogDismissNotifyDxDialogShow(Context context) {
        mUpDialogShowing = false;
    }

    public static boolean getIfUpDialogShowing() {
        return mUpDialogShowing;
    }

    /**
     * An activity qualifies when it exists, is not finishing, and its class name is not listed in
     * Config.blackDialogActivity. A null list blocks no class.
     */
    private boolean isAllowSow(Activity activity) {
        if (activity == null) {
            return false;
        }
        if (activity.isFinishing()) {
            return false;
        }
        if (Config.blackDialogActivity != null && Config.blackDialogActivity.contains(activity.getClass().getName())) {
            return false;
        }
        return true;
    }

    /**
     * The action type decides which stages are recorded. NOTIFY_NEW_APK_UPDATE gives show_updater,
     * then click_download. APK_INSTALL_CONFIRM gives show_install, then click_install. Any other
     * type records nothing.
     */
    private void showUpgradeDialog(Activity context, String tips, UserAction action) {
        AHLog.Logi(TAG, "showUpgradeDialog:" + (context == null ? "null" : context.getClass().getName()));

        if ("NOTIFY_NEW_APK_UPDATE".equals(action.getType())) {
            APKUpdaterMonitor.stat(APKUpdaterMonitor.STAGE_ALERT_NEW, null);
        } else if ("APK_INSTALL_CONFIRM".equals(action.getType())) {
            APKUpdaterMonitor.stat(APKUpdaterMonitor.STAGE_ALERT_INSTALL, null);
        }

        // Created so that touching outside does not close it.
        AhAppUpgradeDialog dialog = new AhAppUpgradeDialog(context, false);
        dialog.setTitle(action.getTitleText());
        dialog.setCancelText(action.getCancelText());
        dialog.setConfirmText(action.getConfirmText());
        // Dismissing first clears the flag through the dismiss listener before the SDK hears
        // onCancel.
        dialog.setCancelListener(v -> {
            AHLog.Logi(TAG, "upgrade", "upgradeDialogConfirm refuse");
            dialog.dismiss();
            action.onCancel();
        });
        dialog.setConfirmListener(v -> {
            AHLog.Logi(TAG, "upgrade", "upgradeDialogConfirm accept");
            // For the install confirmation the dialog stays open after confirm; every other type
            // closes before onConfirm runs.
            if (!"APK_INSTALL_CONFIRM".equals(action.getType())) {
                dialog.dismiss();
            }

            // A failing onConfirm is printed, and the stage below is still recorded.
            try {
                action.onConfirm();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if ("NOTIFY_NEW_APK_UPDATE".equals(action.getType())) {
                APKUpdaterMonitor.stat(APKUpdaterMonitor.STAGE_CLICK_DOWNLOAD, null);
            } else if ("APK_INSTALL_CONFIRM".equals(action.getType())) {
                APKUpdaterMonitor.stat(APKUpdaterMonitor.STAGE_CLICK_INSTALL, null);
            }
        });
        // Covers cancels that do not come through the later button, such as the back key. The SDK
        // is told onCancel and the flag is cleared.
        dialog.setOnCancelListener((d) -> {
            AHLog.Logi(TAG, "upgrade", "upgradeDialogConfirm cancel");
            action.onCancel();
            afterAhAppUpgradeDialogDismissNotifyDxDialogShow(context);
        });
        dialog.setDismissListener(new AhAppUpgradeDialog.IDismissListener() {
            @Override
            public void onDialogDismiss() {
                afterAhAppUpgradeDialogDismissNotifyDxDialogShow(context);
            }
        });
        dialog.setUpgradeText(tips);
        // A finishing activity gets no dialog and the flag stays false. If show throws, the flag
        // is put back to false.
        if (!context.isFinishing()) {
            mUpDialogShowing = true;
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
                mUpDialogShowing = false;
            }
        }
    }

    @Override
    public void alertForConfirm(final String tips, final UserAction action) {
        // The direct path uses PageStack's top activity, while the waiting path uses whichever
        // activity resumes next.
        Activity topActivity = PageStack.getInstance().getTopActivity();
        AHLog.Logi(TAG, "alertForConfirm:" + (topActivity == null ? "null" : topActivity.getClass().getName()));
        if (isAllowSow(topActivity)) {
            showUpgradeDialog(topActivity, tips, action);
        } else {
            // Wait for an activity that may show the dialog
            UpdateRuntime.getContext().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                }

                public void onActivityDestroyed(Activity activity) {

                }

                public void onActivityPaused(Activity activity) {

                }

                // Every resume is checked. The callback removes itself before showing, so one
                // alert leads to at most one dialog from this path.
                public void onActivityResumed(Activity activity) {
                    AHLog.Logi(TAG, "alertForConfirm " + activity.getComponentName().getClassName() + "onResume!");
                    if (isAllowSow(activity)) {
                        UpdateRuntime.getContext().unregisterActivityLifecycleCallbacks(this);
                        showUpgradeDialog(activity, tips, action);
                    }
                }

                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                public void onActivityStarted(Activity activity) {

                }

                public void onActivityStopped(Activity activity) {

                }
            });
        }
    }

}
