/*
 * Click listener that turns the reader's web view forward one page by calling next with true;
 * PreviousPageClickListener passes false instead.
 */
package app.reader.callbacks;

import android.view.View;

import com.dramelor.sdk.activity.BaseReaderActivity;

// 辅助类：下一页监听
public class NextPageClickListener implements View.OnClickListener {
    public final BaseReaderActivity activity;

    public NextPageClickListener(BaseReaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.webView.next(true);
    }
}
