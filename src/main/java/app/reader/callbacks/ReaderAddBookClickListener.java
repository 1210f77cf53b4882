package app.reader.callbacks;

import android.view.View;

import com.dramelor.sdk.activity.BaseReaderActivity;

/**
 * Adds the book; addBookView goes along so toAddBook can update it.
 */
public class ReaderAddBookClickListener implements View.OnClickListener {
    public final BaseReaderActivity activity;

    public ReaderAddBookClickListener(BaseReaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.toAddBook(activity.addBookView);
    }
}
