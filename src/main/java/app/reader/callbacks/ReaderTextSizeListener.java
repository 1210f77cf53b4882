/*
 * Receives new values from the text size control and forwards each one to the UI thread.
 */
package app.reader.callbacks;

import com.dramelor.sdk.activity.BaseReaderActivity;
import com.dramelor.sdk.view.ZhChangeTextSizeView;

public class ReaderTextSizeListener implements ZhChangeTextSizeView.OnchangeListener {
    public final BaseReaderActivity activity;

    public ReaderTextSizeListener(BaseReaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChange(int textSize) {
        // The change may arrive off the UI thread, so the work is wrapped in
        // ReaderTextSizeRunnable and queued there.
        activity.runOnUiThread(new ReaderTextSizeRunnable(this, textSize));
    }
}
