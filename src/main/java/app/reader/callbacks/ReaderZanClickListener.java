package app.reader.callbacks;

import android.view.View;

import com.dramelor.sdk.activity.BaseReaderActivity;

/**
 * Likes the current item; zanView goes along so toAddZan can update it.
 */
public class ReaderZanClickListener implements View.OnClickListener {
    public final BaseReaderActivity activity;

    public ReaderZanClickListener(BaseReaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.toAddZan(activity.zanView);
    }
}
