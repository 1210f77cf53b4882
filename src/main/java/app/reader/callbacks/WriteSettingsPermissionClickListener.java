/*
 * Opens the reader's text style popup, but only once the app may change system settings. If it may
 * not, a non-cancelable dialog asks the user to grant that permission: its cancel button closes
 * the status-bar popup through DialogCancelListener, and its settings button opens the system
 * settings page through OpenWriteSettingsListener.
 */
package app.reader.callbacks;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.wireless.security.aopsdk.replace.android.provider.Settings;
import com.dramelor.sdk.activity.BaseReaderActivity;

public class WriteSettingsPermissionClickListener implements View.OnClickListener {
    public final BaseReaderActivity activity;

    public WriteSettingsPermissionClickListener(BaseReaderActivity activity) {
        this.activity = activity;

    }

    @Override
    public void onClick(View v) {
        boolean canWrite;
        try {
            // Any failure of the permission check is rethrown unchecked, so the click fails
            // instead of going on with an unknown state.
            canWrite = Settings.System.canWrite(activity);
        } catch (Throwable t) {
            throw new RuntimeException(t);
        }
        if (!canWrite) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity.mContext);
            builder.setTitle("注意");
            builder.setMessage("我们的应用需要您授权\"修改系统设置\"的权限,请点击\"设置\"确认开启");
            builder.setNegativeButton("取消", new DialogCancelListener(this));
            builder.setPositiveButton("设置", new OpenWriteSettingsListener(this));
            // The dialog can't be dismissed by back or outside taps, so one of the two buttons
            // must be chosen.
            builder.setCancelable(false);
            builder.show();

        }else {
            // With permission already granted, the status-bar popup is closed before the text
            // style popup is shown.
            activity.popupWindowStatebar.dismiss();
            activity.showTextStylePopwindow();

        }
    }

}
