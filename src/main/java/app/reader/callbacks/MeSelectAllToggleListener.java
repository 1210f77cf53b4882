/*
 * Toggles select-all for the entries in the personal page's current tab.
 */
package app.reader.callbacks;

import android.view.View;

import com.dramelor.sdk.R;
import com.dramelor.sdk.activity.ZhMeActivity;

public class MeSelectAllToggleListener implements View.OnClickListener {
    public final ZhMeActivity activity;
    public MeSelectAllToggleListener(ZhMeActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        // The flag is flipped first, so each branch acts on the new state: false becomes true,
        // which selects every entry and shows the selected icon.
        activity.isSelectAll = !activity.isSelectAll;
        if (activity.isSelectAll) {
            activity.list.get(activity.selectIndex).adapter.selectAll();
            activity.select_all.setBackground(activity.mContext.getResources().getDrawable(R.drawable.zh_me_select_state));

        }
        else {
            // Turning select-all off shows the unselected icon and clears every selection in the
            // current tab's adapter.
            activity.select_all.setBackground(activity.mContext.getResources().getDrawable(R.drawable.zh_me_unselect_state));
            activity.list.get(activity.selectIndex).adapter.clearSelection();
        }
    }
}
