/*
 * Click listener that closes its ZhBaseActvity by calling finish on it; the clicked view is not
 * used.
 */
package app.reader.callbacks;

import android.view.View;

import com.dramelor.sdk.activity.ZhBaseActvity;

// 辅助类：基础 Activity 完成操作
public class BaseActivityFinishListener implements View.OnClickListener {
    public final ZhBaseActvity activity;

    public BaseActivityFinishListener(ZhBaseActvity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
