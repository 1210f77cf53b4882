/*
 * Stores the subjects a load returns in the screen's list_site_subject field.
 */
package internal.sdk.ui.listener;

import com.dramelor.sdk.activity.ZhSiteListActivity;
import com.dramelor.sdk.admin.OnLoadListener;
import com.dramelor.sdk.entry.Site_Subject;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the journal subjects for the subject picker (none when they can't be loaded).
 */
public class SiteSubjectLoadListener implements OnLoadListener<Site_Subject> {
    public final ZhSiteListActivity activity;

    public SiteSubjectLoadListener(ZhSiteListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadSucceed(List<Site_Subject> list, int totalNum) {
        // The totalNum argument is not used, and the list reference is kept exactly as it was
        // passed in.
        activity.list_site_subject = list;
    }

    @Override
    public void onLoadError(String msg) {
        // Sets a new empty list rather than null, so code that reads the field after a failure
        // finds no entries.
        activity.list_site_subject = new ArrayList<>();
    }
}
