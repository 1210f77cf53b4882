/*
 * Tab click listener that stores the clicked tab's index as the selected index and refreshes the
 * hot content.
 */
package app.reader.callbacks;

import android.view.View;

import com.dramelor.sdk.activity.ZhSearchActivity;

/**
 * 搜索分类标签 选择事件
 */
public class SearchTabClickListener implements View.OnClickListener {

    public final ZhSearchActivity activity;

    public SearchTabClickListener(ZhSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The tag must be an Integer; a null tag fails when it is unboxed.
        int selectClickTag = (Integer) v.getTag();
        // Clicking the tab that is already selected returns early, so no refresh happens.
        if (ZhSearchActivity.getSelectIndex(activity) == selectClickTag) return;
        ZhSearchActivity.setSelectIndex(activity, selectClickTag);
        ZhSearchActivity.refreshHotContent(activity);
    }
}
