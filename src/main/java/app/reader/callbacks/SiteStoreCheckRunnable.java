/*
 * Checks through the activity's OnAddSiteListener whether the detail screen's site is already on
 * the bookshelf, and posts the result to SiteStoreStateRunnable on the UI thread; without a
 * listener the add button is hidden.
 */
package app.reader.callbacks;

import android.view.View;

import com.dramelor.sdk.activity.ZhDetialSiteActivity;
import com.dramelor.sdk.admin.OnAddSiteListener;

public class SiteStoreCheckRunnable implements Runnable {
    public final ZhDetialSiteActivity activity;

    public SiteStoreCheckRunnable(ZhDetialSiteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        OnAddSiteListener listener = activity.addSiteListener;
        if (listener != null) {
            boolean inBookStore = listener.isInSiteStore(activity.site);
            activity.runOnUiThread(new SiteStoreStateRunnable(this, inBookStore));
        } else {
            activity.addBookButton.setVisibility(View.INVISIBLE);
        }
    }
}
