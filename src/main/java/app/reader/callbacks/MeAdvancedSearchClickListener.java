/*
 * Opens the advanced search screen from the personal page, but only when the page is not in edit
 * mode.
 */
package app.reader.callbacks;

import android.content.Intent;
import android.view.View;

import com.dramelor.sdk.activity.ZhAdvancedSearchActivity;
import com.dramelor.sdk.activity.ZhMeActivity;

public class MeAdvancedSearchClickListener implements View.OnClickListener {
    public final ZhMeActivity activity;
    public MeAdvancedSearchClickListener(ZhMeActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        // In edit mode, taps are used for selecting entries, so navigation is blocked.
        if (!ZhMeActivity.isEditMode(activity)) {
            Intent intent = new Intent(activity.mContext, ZhAdvancedSearchActivity.class);
            // The screen is opened with select index 2 under the intent_select_index extra.
            intent.putExtra("intent_select_index",2);
            activity.mContext.startActivity(intent);

        }
    }
}
