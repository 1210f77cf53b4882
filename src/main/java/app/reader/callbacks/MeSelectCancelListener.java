/*
 * Listens for selection changes in a selectable adapter on the personal page.
 */
package app.reader.callbacks;

import com.dramelor.sdk.R;
import com.dramelor.sdk.activity.ZhMeActivity;

import app.adapter.SelectableAdapter;

public class MeSelectCancelListener implements SelectableAdapter.SelectionChangeListener {

    public final ZhMeActivity activity;
    public MeSelectCancelListener(ZhMeActivity activity) {

        this.activity = activity;
    }
    @Override
    public void onSelectionChanged() {
        // Only in edit mode with select-all on: any change clears the flag and restores the
        // unselected icon, so the toggle stops claiming every entry is selected.
        if (ZhMeActivity.isEditMode(activity)) {
            if (activity.isSelectAll) {
                activity.isSelectAll = !activity.isSelectAll;
                activity.select_all.setBackground(activity.mContext.getResources().getDrawable(R.drawable.zh_me_unselect_state));
            }
        }
    }
}
