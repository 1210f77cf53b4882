/*
 * Positive-button handler for the write-settings permission dialog, which sends the user to the
 * system screen where that permission is granted.
 */
package app.reader.callbacks;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class OpenWriteSettingsListener implements DialogInterface.OnClickListener {
    public final WriteSettingsPermissionClickListener listener;
    // 调用系统设置界面
    public OpenWriteSettingsListener(WriteSettingsPermissionClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The package: URI opens the permission page for this app instead of a general list.
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" +  listener.activity.getPackageName()));
        // Request code 1000 is the value the activity's result callback will receive when the user
        // returns.
        listener.activity.startActivityForResult(intent, 1000);
    }
}
