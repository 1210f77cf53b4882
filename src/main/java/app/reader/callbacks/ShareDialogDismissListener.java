/*
 * Click listener that closes the activity's share dialog. The null and isShowing checks make a
 * click harmless when no dialog was created or the dialog is already closed.
 */
package app.reader.callbacks;

import android.view.View;

import com.dramelor.sdk.activity.BaseReaderActivity;

/**
 * 关闭分享弹出框
 * 若mShareDialog仍在显示中则dismiss
 */
public class ShareDialogDismissListener implements View.OnClickListener {
    public final BaseReaderActivity activity;

    public ShareDialogDismissListener(BaseReaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.mShareDialog != null && activity.mShareDialog.isShowing()) {
            activity.mShareDialog.dismiss();
        }
    }
}
