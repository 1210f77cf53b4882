/*
 * Leaves edit mode on the personal page, in a fixed order.
 */
package app.reader.callbacks;

import android.view.View;

import com.dramelor.sdk.activity.ZhMeActivity;

public class MeCancelSelectListener implements View.OnClickListener {
    public final ZhMeActivity activity;
    public MeCancelSelectListener(ZhMeActivity activity)
    {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {

        // Edit mode and select-all are cleared first, then the current tab's adapter runs
        // deleteSelected, and then the edit UI is updated and the tab data reloaded.
        ZhMeActivity.setEditMode(activity, false);
        activity.isSelectAll = false;
        activity.list.get(activity.selectIndex).adapter.deleteSelected();
        ZhMeActivity.updateEditMode(activity);
        ZhMeActivity.loadTabData(activity);
    }
}
