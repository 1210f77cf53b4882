/*
 * Negative-button handler for the write-settings permission dialog; it reaches the reader activity
 * through the listener that built the dialog and closes its status-bar popup.
 */
package app.reader.callbacks;

import android.content.DialogInterface;

public class DialogCancelListener implements DialogInterface.OnClickListener {
    public final WriteSettingsPermissionClickListener listener;

    public DialogCancelListener(WriteSettingsPermissionClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        listener.activity.popupWindowStatebar.dismiss();
    }
}
