package internal.sdk.ui.listener;

import app.adapter.DbFromAdapter;

import com.dramelor.sdk.activity.ZhSearchGuideCaseJournalActivity;
import com.dramelor.sdk.entry.DbFrom;

/**
 * A library chosen in the title's list: search in it from now on and close the list.
 */
public class DbFromSelectListener implements DbFromAdapter.DbFromSelectListener {
    public final ZhSearchGuideCaseJournalActivity activity;

    public DbFromSelectListener(ZhSearchGuideCaseJournalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelect(DbFrom dbFrom) {
        activity.dbFrom = dbFrom;
        activity.refreshDbFrom();
        activity.popupWindow.dismiss();
        activity.searchFragment.postReload();
    }
}
