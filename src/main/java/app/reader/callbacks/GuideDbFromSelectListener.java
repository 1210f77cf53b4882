package app.reader.callbacks;

import app.adapter.DbFromAdapter;

import com.dramelor.sdk.activity.ZhSearchGuideCaseJournalActivity;
import com.dramelor.sdk.entry.DbFrom;

/**
 * 搜索源选择回调
 */
public class GuideDbFromSelectListener implements DbFromAdapter.DbFromSelectListener {

    public final ZhSearchGuideCaseJournalActivity activity;

    public GuideDbFromSelectListener(ZhSearchGuideCaseJournalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelect(DbFrom db) {
        // The source is stored first, so the refresh and the fragment's reload both read the new value.
        // The popup closes between them.
        activity.dbFrom = db;
        activity.refreshDbFrom();
        activity.popupWindow.dismiss();
        activity.searchFragment.postReload();
    }
}
