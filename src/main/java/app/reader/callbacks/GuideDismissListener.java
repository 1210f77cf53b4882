/*
 * Popup dismiss callback for the search guide screen. It calls invokeSetDrawDown, the counterpart
 * of the invokeSetDrawUp call that SearchGuideClickListener makes when it shows the popup.
 */
package app.reader.callbacks;

import android.widget.PopupWindow;

import com.dramelor.sdk.activity.ZhSearchGuideCaseJournalActivity;

/**
 * 搜索弹出框 ，窗口消失时候回调
 */
public class GuideDismissListener implements PopupWindow.OnDismissListener {

    public final ZhSearchGuideCaseJournalActivity activity;

    public GuideDismissListener(ZhSearchGuideCaseJournalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        ZhSearchGuideCaseJournalActivity.invokeSetDrawDown(activity);
    }
}
