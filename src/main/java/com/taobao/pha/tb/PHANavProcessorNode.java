/*
 * Navigation node that accepts an intent only when its data URI is hierarchical and carries at
 * least one of four marker query parameters. Only the parameter name counts, not its value. For
 * example, a URI whose query is "pha=true" matches, one whose only query is "x=1" does not, and so
 * does an intent with no URI. Because the component rule list is empty, filter can return true
 * only through the single URI rule. Scheme, host and path are all accepted.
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

public class PHANavProcessorNode extends NavProcessorNode {

    private final List<UriFilterItem> uriFilterItems = new ArrayList<UriFilterItem>() {
        {
            add(new UriFilterItem() {

                // The names are ORed: any one present is enough, and the order only decides which
                // name is found first.
                private List<String> queryFilters = new ArrayList<String>() {
                    {
                        add("pha");
                        add("wh_hckj");
                        add("__pha_container__");
                        add("pha_manifest");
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
                    // Opaque URIs are rejected before lookup, because Android's getQueryParameter
                    // throws on them.
                    if (uri.isOpaque()) {
                        return false;
                    }
                    for (String item : queryFilters) {
                        // A parameter written with no value returns empty text rather than null,
                        // so its bare name still counts as present.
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

    /**
     * componentFilterItems is left empty, so the component branch in filter never matches.
     */
    private final List<ComponentFilterItem> componentFilterItems = new ArrayList<ComponentFilterItem>() {
        {
        }
    };

    public PHANavProcessorNode(NavProcessor navProcessor) {
        super(navProcessor);
    }

    @Override
    public boolean filter(Intent intent, NavContext navContext) {

        Uri uri = getUriCompat(intent.getData());
        // A URI missing from the intent, or one that getUriCompat maps to null, falls through to
        // the component check and so ends as false.
        if (uri != null && !uriFilterItems.isEmpty()) {
            String scheme = uri.getScheme();
            String host = uri.getHost();
            String path = uri.getPath();
            for (UriFilterItem item : uriFilterItems) {
                if (item.schemeFilter(scheme)
                        && item.hostFilter(host)
                        && item.pathFilter(path)
                        && item.queryFilter(uri)) {
                    return true;
                }
            }
        }

        ComponentName component = intent.getComponent();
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
