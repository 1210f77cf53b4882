/*
 * Adds one more search-condition row to the advanced search screen when the add control is
 * clicked, as long as the row count is under AppConfig2.searchListSize. Each new row is bound to a
 * fresh SearchFiledItem, and that same item is put into the activity's Where model, so the row and
 * the query share one object.
 */
package app.reader.callbacks;

import android.view.View;

import com.dramelor.sdk.activity.ZhAdvancedSearchActivity;
import com.dramelor.sdk.entry.SearchFiled;
import com.dramelor.sdk.entry.SearchFiledItem;
import com.dramelor.sdk.view.Zh_AdvanceSearch_Item_View;

import app.util.AppConfig2;

public class AdvancedSearchAddFieldListener implements View.OnClickListener {
    public final ZhAdvancedSearchActivity activity;
    public AdvancedSearchAddFieldListener(ZhAdvancedSearchActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        // The container's child count picks the next field: with 3 rows shown, entry 3 of
        // SearchFiled.getSearchList() is used, so that list must hold at least searchListSize
        // entries.
        if (activity.listsearchview.getChildCount() < AppConfig2.searchListSize) {
            Zh_AdvanceSearch_Item_View view1 = ZhAdvancedSearchActivity.getSearchItemView(activity);
            SearchFiledItem item = new SearchFiledItem(SearchFiled.getSearchList().get(activity.listsearchview.getChildCount()));
            view1.setSearchFiled(item);
            // The item is added to Where before the row is shown, so the query and the visible
            // rows stay in step.
            ZhAdvancedSearchActivity.getWhere(activity).addSearchField(item);
            activity.listsearchview.add_Zh_AdvanceSearch_Item_View(view1);
        }
    }
}
