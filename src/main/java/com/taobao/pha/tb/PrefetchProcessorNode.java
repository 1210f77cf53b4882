/*
 * Navigation node whose filter matches any intent whose data URI, after getUriCompat, is non-null.
 * Its one URI rule accepts every scheme, host and path. Its query-name list is empty, so even
 * opaque URIs pass. Component rules are checked next, but that list is empty, so an intent
 * carrying only a component never matches. The first rule that accepts all parts makes filter
 * return true.
 */
package com.taobao.pha.tb;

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

public class PrefetchProcessorNode extends NavProcessorNode {

    private final List<UriFilterItem> uriFilterItems = new ArrayList<UriFilterItem>() {
        {
            add(new UriFilterItem() {
                // With no names listed, queryFilter returns true at its first check and the lookup
                // code below never runs.
                private List<String> queryFilters = new ArrayList<String>() {
                    {
                    }
                };

                @Override
                public boolean hostFilter(String host) {
                    return true;
                }

                @Override
                public boolean pathFilter(String path) {
                    return true;
                }

                @Override
                public boolean queryFilter(Uri uri) {
                    if (queryFilters.size() == 0) {
                        return true;
                    }
                    // Guards getQueryParameter, which Android throws on for opaque URIs; this
                    // matters only once names are added.
                    if (uri.isOpaque()) {
                        return false;
                    }
                    for (String item : queryFilters) {
                        if (uri.getQueryParameter(item) != null) {
                            return true;
                        }
                    }
                    return false;
                }

                @Override
                public boolean schemeFilter(String scheme) {
                    return true;
                }
            });
        }
    };

    private final List<ComponentFilterItem> componentFilterItems = new ArrayList<ComponentFilterItem>() {
        {
        }
    };

    public PrefetchProcessorNode(NavProcessor navProcessor) {
        super(navProcessor);
    }

    @Override
    public boolean filter(Intent intent, NavContext navContext) {

        Uri uri = getUriCompat(intent.getData());
        // Both conditions are needed: a null URI cannot be split into scheme, host and path.
        if (uri != null && !uriFilterItems.isEmpty()) {
            String scheme = uri.getScheme();
            String host = uri.getHost();
            String path = uri.getPath();
            for (UriFilterItem item : uriFilterItems) {
                // Each && stops at the first rejecting check, so queryFilter runs only after
                // scheme, host and path have passed.
                if (item.schemeFilter(scheme)
                        && item.hostFilter(host)
                        && item.pathFilter(path)
                        && item.queryFilter(uri)) {
                    return true;
                }
            }
        }

        ComponentName component = intent.getComponent();
        // componentFilterItems is empty, so this branch never returns true and filter falls
        // through to false.
        if (component != null && !componentFilterItems.isEmpty()) {
            String packageName = component.getPackageName();
            String className = component.getClassName();
            for (ComponentFilterItem item : componentFilterItems) {
                if (item.packageNameFilter(packageName)
                        && item.classNameFilter(className)) {
                    return true;
                }
            }
        }

        return false;
    }
}
