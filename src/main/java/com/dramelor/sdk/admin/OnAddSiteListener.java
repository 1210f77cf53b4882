package com.dramelor.sdk.admin;

import com.dramelor.sdk.entry.Site;

/**
 * Set by the host app: collects a journal, removes it, and says whether it is collected.
 */
public interface OnAddSiteListener {

    void onAddSite(Site site);

    void onDelectSite(Site site);

    boolean isInSiteStore(Site site);
}
