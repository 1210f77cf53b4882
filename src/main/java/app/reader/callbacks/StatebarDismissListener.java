/*
 * When the status-bar popup closes, this queues StatebarResetTask with runOnUiThread, so the
 * reader's colour, search highlights and edit state are restored on the UI thread.
 */
package app.reader.callbacks;

import android.widget.PopupWindow;

import com.dramelor.sdk.activity.BaseReaderActivity;

// 辅助类：状态栏关闭监听
public class StatebarDismissListener implements PopupWindow.OnDismissListener {
    public final BaseReaderActivity activity;

    public StatebarDismissListener(BaseReaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        activity.runOnUiThread(new StatebarResetTask(this));
    }
}
