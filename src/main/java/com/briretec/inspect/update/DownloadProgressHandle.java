/*
 * Adapts the update SDK's download notifications to a progress dialog. The first progress event
 * opens an ApkDownloadingDialog on the top activity and later events update it. A finish or an
 * error closes the dialog and clears the reference, so the next download opens a new one. Errors
 * are also shown as a toast.
 */
package com.briretec.inspect.update;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Toast;

import com.taobao.update.activitymanager.ActivityStackManager;
import com.taobao.update.adapter.UINotify;
import com.taobao.update.adapter.UIToast;
import com.taobao.update.framework.BeanFactory;
import com.taobao.update.framework.UpdateRuntime;

public class DownloadProgressHandle implements UINotify {

    /**
     * Null between downloads; only notifyDownloadProgress creates it.
     */
    private ApkDownloadingDialog dialog;

    /**
     * Looked up once at construction. When the factory has no toast adapter, errors fall back to a
     * system Toast on the runtime context.
     */
    private UIToast uiToast = BeanFactory.getInstance(UIToast.class);

    private void reset() {
        dialog = null;
    }

    @Override
    public void notifyDownloadError(String toastText) {
        if (dialog != null) {
            dialog.dismiss();
        }
        reset();
        if (uiToast == null) {
            Toast.makeText(UpdateRuntime.getContext(), toastText, Toast.LENGTH_SHORT).show();
        } else {
            uiToast.toast(toastText);
        }
    }

    @Override
    public void notifyDownloadFinish(String toastText) {
        // A failure while dismissing, for example after the owning activity is gone, is ignored so
        // that the reference is still reset.
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Throwable e) {

        }
        reset();
    }

    @Override
    public void notifyDownloadProgress(int currentProgress) {
        try {
            // With no live top activity the event is dropped and the next one tries again, so the
            // dialog can first appear partway through, at 30% for example.
            if (dialog == null) {
                Activity activity = ActivityStackManager.getInstance().peekTopActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                dialog = new ApkDownloadingDialog(activity, true);
                dialog.show();
            }
            dialog.updateProgress(currentProgress);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
