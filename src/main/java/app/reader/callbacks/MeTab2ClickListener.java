/*
 * Switches the personal page to tab 2 when it is not in edit mode.
 */
package app.reader.callbacks;

import android.view.View;

import com.dramelor.sdk.activity.ZhMeActivity;

public class MeTab2ClickListener implements View.OnClickListener {
    public final ZhMeActivity activity;
    public MeTab2ClickListener(ZhMeActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        if (!ZhMeActivity.isEditMode(activity)) {
            // Tapping the tab already shown does nothing. Otherwise the index is set first,
            // because loadTabData and showTab both rely on it.
            if (activity.selectIndex != 2) {
                activity.selectIndex = 2;
                ZhMeActivity.loadTabData(activity);
                ZhMeActivity.showTab(activity,activity.selectIndex);
            }
        }
    }
}
