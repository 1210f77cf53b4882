/*
 * Navigation pipeline node that claims an intent when its data URI or its component matches one of
 * its filter lists. filter checks the URI items first, and each item needs its scheme, host, path
 * and query checks all to pass. Component items come next, and the first match returns true. Here
 * the single URI item accepts any URI whose host is missing or does not contain the excluded
 * fragment. The component list is empty, so component checks never match.
 */
package com.taobao.family.globalbubble;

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

public class NavFamilyBubbleProcessorNode extends NavProcessorNode {

    public NavFamilyBubbleProcessorNode(NavProcessor navProcessor) {
        super(navProcessor);
    }


    private final List<UriFilterItem> uriFilterItems = new ArrayList<UriFilterItem>() {
        {
            add(new UriFilterItem() {
                // Empty, so queryFilter accepts every URI; adding keys would make it require at
                // least one of them to be present.
                private List<String> queryFilters = new ArrayList<String>() {
                };


                @Override
                public boolean schemeFilter(String s) {
                    return true;
                }

                @Override
                public boolean hostFilter(String s) {
                    if (s == null) {
                        return true;
                    }
                    // Substring match, so a host that contains the fragment anywhere, including as
                    // a subdomain, is rejected.
                    return !s.contains("m.tb.cn");
                }

                @Override
                public boolean pathFilter(String s) {
                    return true;
                }

                @Override
                public boolean queryFilter(Uri uri) {
                    if (queryFilters.size() == 0) {
                        return true;
                    }
                    // Opaque URIs such as mailto:a make getQueryParameter throw, so they are
                    // rejected before the loop.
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
        // The URI comes from the base class's getUriCompat; when it is null, URI matching is
        // skipped.
        uri = getUriCompat(uri);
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
        // Reached only when no URI item matched; an intent with no matching URI and no component
        // returns false.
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
