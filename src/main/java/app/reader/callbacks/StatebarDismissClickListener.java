/*
 * Click listener that closes the reader's status-bar popup; PopupWindow.dismiss also calls any
 * dismiss listener set on that popup.
 */
package app.reader.callbacks;

import android.view.View;

import com.dramelor.sdk.activity.BaseReaderActivity;

// 辅助类：状态栏关闭按钮监听
public class StatebarDismissClickListener implements View.OnClickListener {
    public final BaseReaderActivity activity;

    public StatebarDismissClickListener(BaseReaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.popupWindowStatebar.dismiss();
    }
}
