/*
 * Click listener that opens the advanced search screen's date picker by passing its activity to
 * the static ZhAdvancedSearchActivity.showDatePicker.
 */
package app.reader.callbacks;

import android.view.View;

import com.dramelor.sdk.activity.ZhAdvancedSearchActivity;

public class AdvancedSearchActionListener implements View.OnClickListener {
    public final ZhAdvancedSearchActivity activity;

    public AdvancedSearchActionListener(ZhAdvancedSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ZhAdvancedSearchActivity.showDatePicker(activity);
    }
}
