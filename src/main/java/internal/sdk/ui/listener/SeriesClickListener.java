/*
 * On any click, calls showXilie on the screen passed to the constructor; the clicked view itself
 * is not used.
 */
package internal.sdk.ui.listener;

import android.view.View;

import com.dramelor.sdk.activity.ZhSiteListActivity;

/**
 * The "series" filter: opens the series picker.
 */
public class SeriesClickListener implements View.OnClickListener {
    public final ZhSiteListActivity activity;

    public SeriesClickListener(ZhSiteListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showXilie();
    }
}
