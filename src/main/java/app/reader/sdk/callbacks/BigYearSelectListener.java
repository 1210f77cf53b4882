/*
 * Handles a decade picked in the journal page's decade popup. It closes the popup, sets the decade
 * and a year within it on the activity, and calls loadYearChannels to fetch that year's issues.
 */
package app.reader.sdk.callbacks;

import app.adapter.YearAdapter;

import com.dramelor.sdk.activity.ZhDetialSiteActivity;

/**
 * A decade chosen in the journal page's picker: show its newest year's issues.
 */
public class BigYearSelectListener implements YearAdapter.OnYearSelectListener {
    public final ZhDetialSiteActivity activity;

    public BigYearSelectListener(ZhDetialSiteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelect(int decade) {
        activity.bigYearPopup.dismiss();
        // A decade with no years, or missing from the map, only closes the popup; the current
        // decade and year stay as they were.
        if (activity.map.get(decade) == null || activity.map.get(decade).isEmpty()) {
            return;
        }
        activity.selectedBigYear = decade;
        // Takes the first key the decade's year map yields, so which year this is depends on that
        // map's order.
        activity.selectedSmallYear = activity.map.get(decade).keySet().iterator().next();
        activity.loadYearChannels();
    }
}
