/*
 * Closes the reader's status-bar popup and then shows the author view, in that order.
 */
package app.reader.callbacks;

import android.view.View;

import com.dramelor.sdk.activity.BaseReaderActivity;

public class ReaderShowAuthorListener implements View.OnClickListener {
    public final BaseReaderActivity activity;

    public ReaderShowAuthorListener(BaseReaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.popupWindowStatebar.dismiss();
        activity.showAuthor();
    }
}
