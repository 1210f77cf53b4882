/*
 * Click listener that moves the reader's web view back one page by calling next with false.
 */
package app.reader.callbacks;

import android.view.View;

import com.dramelor.sdk.activity.BaseReaderActivity;

// 辅助类：上一页监听
public class PreviousPageClickListener implements View.OnClickListener {
    public final BaseReaderActivity activity;

    public PreviousPageClickListener(BaseReaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.webView.next(false);
    }
}
