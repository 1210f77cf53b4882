/*
 * Closes the reader's status-bar popup and then shows the title view, in that order.
 */
package app.reader.callbacks;

import android.view.View;

import com.dramelor.sdk.activity.BaseReaderActivity;

public class ReaderShowTitleListener implements View.OnClickListener {
    public final BaseReaderActivity activity;

    public ReaderShowTitleListener(BaseReaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.popupWindowStatebar.dismiss();
        activity.showTitle();
    }
}
