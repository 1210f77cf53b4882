/*
 * Click listener for the search guide entry that shows the selection popup and then calls
 * invokeSetDrawUp. GuideDismissListener calls invokeSetDrawDown when the popup closes, so the two
 * calls follow the popup's open state.
 */
package app.reader.callbacks;

import android.view.View;

import com.dramelor.sdk.activity.ZhSearchGuideCaseJournalActivity;

/**
 * 搜索入口 按钮点击事件：弹出选择窗口
 */
public class SearchGuideClickListener implements View.OnClickListener {

    public final ZhSearchGuideCaseJournalActivity activity;

    public SearchGuideClickListener(ZhSearchGuideCaseJournalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ZhSearchGuideCaseJournalActivity.invokeShowPopwindow(activity);
        ZhSearchGuideCaseJournalActivity.invokeSetDrawUp(activity);
    }
}
