/*
 * Handles a click on a TextView in the reader and keeps that TextView for the follow-up work.
 */
package app.reader.callbacks;

import android.view.View;
import android.widget.TextView;

import com.dramelor.sdk.activity.BaseReaderActivity;

public class ReaderTextViewClickListener implements View.OnClickListener {
    public final BaseReaderActivity activity;
    public final TextView textView;

    public ReaderTextViewClickListener(BaseReaderActivity activity, TextView textView) {
        this.activity = activity;
        this.textView = textView;
    }

    @Override
    public void onClick(View v) {
        // Posting to the web view queues ReaderTextViewRunnable on the UI thread's message queue
        // instead of running it inside the click.
        activity.webView.post(new ReaderTextViewRunnable(this));
    }
}
