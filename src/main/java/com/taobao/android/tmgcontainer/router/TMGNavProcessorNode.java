/*
 * Decides whether a navigation Intent is handled by this processor node. filter first checks the
 * URI that getUriCompat derives from the intent data, then the intent's component, and returns
 * true on the first rule that matches. The only URI rule accepts an http, https or missing scheme,
 * any host and path, and requires the query parameter "tmg_container" to be present. The component
 * rule list is empty, so only the URI can produce a match.
 */
package com.taobao.android.tmgcontainer.router;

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

public class TMGNavProcessorNode extends NavProcessorNode {
    /**
     * Rules are tried in list order, and a URI matches a rule only when its scheme, host, path and
     * query checks all return true.
     */
    private final List<UriFilterItem> uriFilterItems = new ArrayList<UriFilterItem>() {
        {
            this.add(new UriFilterItem() {

                // Names of query parameters; the presence of any one of them is enough to pass
                // queryFilter.
                private List<String> queryFilters = new ArrayList<String>() {
                    {
                        this.add("tmg_container");
                    }
                };

                @Override
                public boolean schemeFilter(String scheme) {
                    // A URI without a scheme passes, and otherwise only the exact strings "https"
                    // and "http" pass, so "ftp" fails.
                    if (scheme == null) {
                        return true;
                    }
                    return scheme.equals("https") || scheme.equals("http");
                }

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
                    // An empty list would mean no query condition, but this list holds one name,
                    // so the check continues.
                    if (queryFilters.size() == 0) {
                        return true;
                    }
                    // Android's Uri.getQueryParameter throws on opaque URIs, so they are rejected
                    // before the parameter lookup.
                    if (uri.isOpaque()) {
                        return false;
                    }
                    for (String queryItem : queryFilters) {
                        if (uri.getQueryParameter(queryItem) != null) {
                            return true;
                        }
                    }

                    return false;
                }
            });
        }
    };

    /**
     * Component rules; the list is empty, so the guard in filter skips the component check
     * entirely.
     */
    private final List<ComponentFilterItem> componentFilterItems = new ArrayList<ComponentFilterItem>() {
        {

        }
    };

    public TMGNavProcessorNode(NavProcessor navProcessor) {
        super(navProcessor);
    }

    @Override
    public boolean filter(Intent in, NavContext context) {
        // 检查Uri
        Uri uri = getUriCompat(in.getData());
        // The && chain short-circuits, so queryFilter, the most expensive check, runs only after
        // scheme, host and path have passed.
        if (uri != null && !uriFilterItems.isEmpty()) {
            String scheme = uri.getScheme();
            String host = uri.getHost();
            String path = uri.getPath();
            for (UriFilterItem uriFilterItem : uriFilterItems) {
                if (uriFilterItem.schemeFilter(scheme)
                    && uriFilterItem.hostFilter(host)
                    && uriFilterItem.pathFilter(path)
                    && uriFilterItem.queryFilter(uri)) {
                    return true;
                }
            }
        }

        // 检查组件
        ComponentName componentName = in.getComponent();
        if (componentName != null && !componentFilterItems.isEmpty()) {
            String packageName = componentName.getPackageName();
            String className = componentName.getClassName();
            for (ComponentFilterItem componentFilterItem : componentFilterItems) {
                if (componentFilterItem.packageNameFilter(packageName)
                    && componentFilterItem.classNameFilter(className)
                ) {
                    return true;
                }
            }
        }
        // Reached when getUriCompat gave null or no rule matched, so this node does not claim the
        // intent.
        return false;
    }
}
