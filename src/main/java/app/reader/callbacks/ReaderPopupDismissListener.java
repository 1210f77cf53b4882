/*
 * Dismiss callback for a reader popup window; onDismiss takes no action and only the reader
 * activity is kept.
 */
package app.reader.callbacks;

import android.widget.PopupWindow;

import com.dramelor.sdk.activity.BaseReaderActivity;

public class ReaderPopupDismissListener implements PopupWindow.OnDismissListener {
    public final BaseReaderActivity activity;

    public ReaderPopupDismissListener(BaseReaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
    }
}
