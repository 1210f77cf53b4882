/*
 * Click listener that leaves the reader by calling finish on the BaseReaderActivity it holds.
 */
package app.reader.callbacks;

import android.view.View;

import com.dramelor.sdk.activity.BaseReaderActivity;

// 辅助类：阅读器结束按钮监听
public class ReaderFinishClickListener implements View.OnClickListener {
    public final BaseReaderActivity activity;

    public ReaderFinishClickListener(BaseReaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
