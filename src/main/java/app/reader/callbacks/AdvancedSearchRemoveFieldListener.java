/*
 * Removes the last search-condition row from both the Where model and the advanced search view
 * when the remove control is clicked.
 */
package app.reader.callbacks;

import android.view.View;

import com.dramelor.sdk.activity.ZhAdvancedSearchActivity;

public class AdvancedSearchRemoveFieldListener implements View.OnClickListener {
    public final ZhAdvancedSearchActivity activity;

    public AdvancedSearchRemoveFieldListener(ZhAdvancedSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // At least three rows always remain: with 3 rows a click does nothing, and with 4 it
        // leaves 3.
        if (activity.listsearchview.getChildCount() > 3) {
            ZhAdvancedSearchActivity.getWhere(activity).removeSearchField();
            activity.listsearchview.Remove_Zh_AdvanceSearch_Item_View();
        }
    }
}
