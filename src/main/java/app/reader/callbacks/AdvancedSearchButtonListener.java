/*
 * Button click listener that shows the date picker of its ZhAdvancedSearchActivity through the
 * static showDatePicker; the clicked view is not used.
 */
package app.reader.callbacks;

import android.view.View;

import com.dramelor.sdk.activity.ZhAdvancedSearchActivity;

public class AdvancedSearchButtonListener implements View.OnClickListener {
    public final ZhAdvancedSearchActivity activity;

    public AdvancedSearchButtonListener(ZhAdvancedSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ZhAdvancedSearchActivity.showDatePicker(activity);
    }
}
