package app.reader.sdk.callbacks;

import app.adapter.MapYearAdapter;

import com.dramelor.sdk.activity.ZhDetialSiteActivity;

/**
 * A year chosen in the journal page's picker: show that year's issues.
 */
public class SmallYearSelectListener implements MapYearAdapter.OnMapYearSelectListener {
    public final ZhDetialSiteActivity activity;

    public SmallYearSelectListener(ZhDetialSiteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelect(int year) {
        activity.smallYearPopup.dismiss();
        activity.selectedSmallYear = year;
        activity.loadYearChannels();
    }
}
