/*
 * Navigation pipeline node that claims intents aimed at one fixed web page. Its single URI item
 * accepts http or https on two fixed hosts with one exact path. filter returns true on the first
 * item whose scheme, host, path and query checks all pass. Component items are checked afterwards,
 * but that list is empty. Each check treats a null scheme, host or path as a match.
 */
package com.taobao.fscrmid.nav;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import com.taobao.android.nav.ComponentFilterItem;
import com.taobao.android.nav.NavContext;
import com.taobao.android.nav.NavProcessor;
import com.taobao.android.nav.NavProcessorNode;
import com.taobao.android.nav.UriFilterItem;

import java.util.ArrayList;
import java.util.List;

public class FullPageNavProcessorNode extends NavProcessorNode {

    public FullPageNavProcessorNode(NavProcessor navProcessor) {
        super(navProcessor);
    }


    private final List<UriFilterItem> uriFilterItems = new ArrayList<UriFilterItem>() {
        {
            add(new UriFilterItem() {
                private List<String> queryFilters = new ArrayList<String>() {
                };


                @Override
                public boolean schemeFilter(String s) {
                    // A null scheme passes, so a URI without a scheme is judged only by its other
                    // parts.
                    if (s == null) {
                        return true;
                    }
                    // Exact, case-sensitive comparison: a scheme written as HTTPS fails.
                    return "https".equals(s) || "http".equals(s);
                }

                @Override
                public boolean hostFilter(String s) {
                    if (s == null) {
                        return true;
                    }
                    // Exact match only; any other host, including subdomains of these two, is
                    // rejected.
                    return "market.m.taobao.com".equals(s) || "market.wapa.taobao.com".equals(s);
                }

                @Override
                public boolean pathFilter(String s) {
                    if (s == null) {
                        return true;
                    }
                    // Exact path: a trailing slash or an added suffix makes it fail, while the
                    // query string is not part of the path.
                    return "/app/tb-source-app/video-fullpage/pages/index2".equals(s);
                }

                @Override
                public boolean queryFilter(Uri uri) {
                    // No query keys are configured, so the query check always passes.
                    if (queryFilters.size() == 0) {
                        return true;
                    }
                    if (uri.isOpaque()) {
                        return false;
                    }
                    for (String queryKey : queryFilters) {
                        String queryParameter = uri.getQueryParameter(queryKey);
                        if (queryParameter != null) {
                            return true;
                        }
                    }
                    return false;
                }
            });
        }
    };

    private final List<ComponentFilterItem> componentFilterItems = new ArrayList<ComponentFilterItem>() {
    };

    @Override
    public boolean filter(Intent intent, NavContext navContext) {
        Uri uri = intent.getData();
        uri = getUriCompat(uri);
        // Example: https on the first host with the exact path and any query returns true here;
        // the same URL on another host falls through to the empty component list and returns
        // false.
        if (uri != null && !uriFilterItems.isEmpty()) {
            String scheme = uri.getScheme();
            String host = uri.getHost();
            String path = uri.getPath();
            for (UriFilterItem schemeFilter : uriFilterItems) {
                if (schemeFilter.schemeFilter(scheme) && schemeFilter.hostFilter(host) && schemeFilter.pathFilter(path) && schemeFilter.queryFilter(uri)) {
                    return true;
                }
            }
        }
        ComponentName component = intent.getComponent();
        if (component != null && !componentFilterItems.isEmpty()) {
            String packageName = component.getPackageName();
            String className = component.getClassName();
            for (ComponentFilterItem itemFilter : componentFilterItems) {
                if (itemFilter.packageNameFilter(packageName) && itemFilter.classNameFilter(className)) {
                    return true;
                }
            }
        }
        return false;
    }
}
