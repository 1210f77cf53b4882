/*
 * Applies the series picked in the site list's series popup to the filter and then reloads.
 */
package app.reader.callbacks;

import com.dramelor.sdk.activity.ZhSiteListActivity;
import com.dramelor.sdk.view.ZhPopWindow_ChooseXilie;

public class SiteListSeriesSureListener implements ZhPopWindow_ChooseXilie.OnClickSure {
    public final ZhSiteListActivity activity;
    public SiteListSeriesSureListener(ZhSiteListActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClickSure() {
        // Index -1 means no series is picked, so the filter is set to -1. Otherwise the picked
        // series' code is used, for example the entry at index 2 of list_serier.
        if (activity.adapter_xilie.getIndex() == -1){
            activity.where.setSeries(-1);
        }else {
            activity.where.setSeries(activity.list_serier.get(activity.adapter_xilie.getIndex()).getCode());
        }
        // The arrows and the data are refreshed only after where holds the new series.
        ZhSiteListActivity.invokeUpdateFilterArrows(activity);
        ZhSiteListActivity.invokeRefreshData(activity);
    }
}
