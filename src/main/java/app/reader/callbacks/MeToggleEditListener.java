/*
 * Flips the personal page's edit mode on each click and then calls updateEditMode so the UI
 * matches the new state.
 */
package app.reader.callbacks;

import android.view.View;

import com.dramelor.sdk.activity.ZhMeActivity;

public class MeToggleEditListener implements View.OnClickListener {
    public final ZhMeActivity activity;
    public MeToggleEditListener(ZhMeActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        ZhMeActivity.setEditMode(activity,!ZhMeActivity.isEditMode(activity));
        ZhMeActivity.updateEditMode(activity);
    }
}
