/*
 * Flips whether the site is in the site store. It asks addSiteListener for the current state,
 * removes the site if present or adds it if not, and then refreshes the site page.
 */
package app.reader.callbacks;

import com.dramelor.sdk.activity.ZhDetialSiteActivity;

/**
 * 刊种收藏/取消收藏
 * 若addSiteListener.isInSiteStore(site)为true则onDelectSite(site)取消收藏，否则onAddSite(site)收藏，
 * 之后刷新刊种页
 */
public class SiteStoreToggleTask implements Runnable {
    public final SiteStoreClickListener siteStoreClickListener;

    public SiteStoreToggleTask(SiteStoreClickListener siteStoreClickListener) {
        this.siteStoreClickListener = siteStoreClickListener;
    }

    @Override
    public void run() {
        // Without an addSiteListener nothing is toggled, but the page refresh below still runs.
        if (siteStoreClickListener.activity.addSiteListener != null) {
            if (siteStoreClickListener.activity.addSiteListener.isInSiteStore(siteStoreClickListener.activity.site)) {
                // 取消收藏
                siteStoreClickListener.activity.addSiteListener.onDelectSite(siteStoreClickListener.activity.site);
            } else {
                // 收藏
                siteStoreClickListener.activity.addSiteListener.onAddSite(siteStoreClickListener.activity.site);
            }
        }
        ZhDetialSiteActivity.triggerRefresh(siteStoreClickListener.activity);
    }
}
