/*
 * Handles a tap on one database-source tab, whose position is fixed when the listener is built.
 */
package app.reader.callbacks;

import android.view.View;

import com.dramelor.sdk.activity.ZhAdvancedSearchActivity;
import com.dramelor.sdk.entry.Where;

/**
 * Selects a database source by its position and marks its tab.
 */
public class AdvancedSearchDbFromClickListener implements View.OnClickListener {
    public final ZhAdvancedSearchActivity activity;
    public final int index;

    public AdvancedSearchDbFromClickListener(ZhAdvancedSearchActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        // The index is stored first and then read back through getSelectIndex to pick the name, so
        // it must lie inside dbFromNames or the lookup throws.
        ZhAdvancedSearchActivity.setSelectIndex(activity,index);
        Where where = ZhAdvancedSearchActivity.getWhere(activity);
        where.setDbFrom(activity.dbFromNames[ZhAdvancedSearchActivity.getSelectIndex(activity)]);
        // Tabs are redrawn only after Where holds the new source, so the marked tab matches the
        // query.
        ZhAdvancedSearchActivity.refreshDbFromTabs(activity);
    }

}
