// Stand-in for the PHA container SDK (outside code, a host): the controller of one PHA app. It takes the manifest request made for it and shows the app's page in
// an AppFragment on its host; without a set-up SDK, a request or a trusted URL it hands the URL back to the host
// to open as a plain web page (downgrade).
package com.taobao.pha.core.controller;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.taobao.pha.core.PHAContainerType;
import com.taobao.pha.core.PHASDK;
import com.taobao.pha.core.manifest.ManifestManager;
import com.taobao.pha.core.model.PageModel;
import com.taobao.pha.core.ui.fragment.AppFragment;

public class AppController {
    private final Context context;
    private final String manifestUrl;
    private final IFragmentHost fragmentHost;
    private final int manifestUriHashCode;

    public AppController(Context context, String manifestUrl, PHAContainerType type, IFragmentHost fragmentHost,
                         int manifestUriHashCode) {
        this.context = context;
        this.manifestUrl = manifestUrl;
        this.fragmentHost = fragmentHost;
        this.manifestUriHashCode = manifestUriHashCode;
    }

    public Context getContext() {
        return context;
    }

    public void onCreate(Bundle savedInstanceState) {
        Uri uri = Uri.parse(manifestUrl);
        if (!PHASDK.isInitialized() || ManifestManager.instance().takeRequest(manifestUriHashCode) == null
                || !fragmentHost.isTrustedUrl(manifestUrl)) {
            fragmentHost.downgrade(uri, false);
            return;
        }
        PageModel page = new PageModel();
        page.url = manifestUrl;
        AppFragment fragment = new AppFragment();
        fragment.setPageView(PHASDK.adapter().getPageViewFactory().createPageView(this, page, null));
        fragmentHost.attachToHost(fragment);
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }
}
