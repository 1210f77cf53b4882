/*
 * Opens the ZhMeActivity screen from the reader's share dialog, then closes that dialog.
 */
package app.reader.callbacks;

import android.content.Intent;
import android.view.View;

import com.dramelor.sdk.activity.BaseReaderActivity;
import com.dramelor.sdk.activity.ZhMeActivity;

// 进入我的界面
public class ReaderMeClickListener implements View.OnClickListener {
    public final BaseReaderActivity activity;

    public ReaderMeClickListener(BaseReaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity.mContext, ZhMeActivity.class);
        activity.mContext.startActivity(intent);

        // The share dialog is dismissed after launching, so returning to the reader shows no open
        // dialog.
        activity.mShareDialog.dismiss();
    }
}
