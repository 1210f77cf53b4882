/*
 * Claims a navigation intent when its data URI matches either of two filter items, tried in order.
 * The first item accepts any URI that carries a "locType" query parameter. The second accepts http
 * or https search and supermarket pages on two shop hosts, whatever the query. The component
 * filter list is empty, so intents without a matching URI return false.
 */
package com.tmall.wireless.membershop.core;

import android.content.Intent;
import android.net.Uri;

import com.taobao.android.nav.ComponentFilterItem;
import com.taobao.android.nav.NavContext;
import com.taobao.android.nav.NavProcessor;
import com.taobao.android.nav.NavProcessorNode;
import com.taobao.android.nav.UriFilterItem;

import java.util.ArrayList;
import java.util.List;

public class PerfectDeliveryNavProcessorNode extends NavProcessorNode {

    private final List<UriFilterItem> uriFilterItems = new ArrayList<UriFilterItem>() {{

        this.add(new UriFilterItem() {
            // The only key is "locType"; it is present when getQueryParameter returns non-null, so
            // "?locType=" with an empty value still matches.
            private List<String> queryFilters = new ArrayList<String>(){{
                add("locType");
            }};

            @Override
            public boolean schemeFilter(String scheme) {
                return true;
            }

            @Override
            public boolean hostFilter(String host) {
                // Scheme, host and path are ignored, so this item depends entirely on the query
                // check.
                return true;
            }

            @Override
            public boolean pathFilter(String path) {
                return true;
            }

            @Override
            public boolean queryFilter(Uri uri) {
                if (queryFilters.size() == 0) return true;
                // Android's Uri throws UnsupportedOperationException from getQueryParameter on
                // opaque URIs, so they are rejected before the key lookup.
                if (uri.isOpaque()) return false;
                for (String key : queryFilters) {
                    if (uri.getQueryParameter(key) != null) return true;
                }
                return false;
            }
        });

        this.add(new UriFilterItem() {
            // Empty key list: the query step of this item always passes.
            private List<String> queryFilters = new ArrayList<String>(){{

            }};

            @Override
            public boolean schemeFilter(String scheme) {
                // A null scheme, as in a relative URI, is accepted along with http and https.
                return scheme == null || scheme.equals("http") || scheme.equals("https");
            }

            @Override
            public boolean hostFilter(String host) {
                return host == null || host.equals("list.shop.example") || host.equals("s.m.shop.example");
            }

            @Override
            public boolean pathFilter(String path) {
                return path == null || path.equals("/m/searchbar.htm")
                        || path.equals("/m/search.htm")
                        || path.equals("/search_product.htm")
                        || path.equals("/m/supermarket.htm")
                        || path.equals("/search.htm")
                        || path.equals("/m/chaoshi.htm")
                        || path.equals("/chaoshi.htm");
            }

            @Override
            public boolean queryFilter(Uri uri) {
                if (queryFilters.size() == 0) return true;
                if (uri.isOpaque()) return false;
                for (String key : queryFilters) {
                    if (uri.getQueryParameter(key) != null) return true;
                }
                return false;
            }
        });
    }};

    private final List<ComponentFilterItem> componentFilterItems = new ArrayList<ComponentFilterItem>() {{


    }};

    public PerfectDeliveryNavProcessorNode(NavProcessor navProcessor) {
        super(navProcessor);
    }

    @Override
    public boolean filter(Intent intent, NavContext navContext) {
        // A null URI from getUriCompat skips both URI items and goes straight to the component
        // check.
        Uri uri = getUriCompat(intent.getData());
        if (uri != null) {
            if (!uriFilterItems.isEmpty()) {
                String scheme = uri.getScheme();
                String host = uri.getHost();
                String path = uri.getPath();
                // A URI with "locType" is claimed by the first item before the second is
                // consulted.
                for (UriFilterItem item : uriFilterItems) {
                    if (item.schemeFilter(scheme) && item.hostFilter(host) && item.pathFilter(path)
                            && item.queryFilter(uri)) {
                        return true;
                    }
                }
            }
        }

        // componentFilterItems is empty, so this branch never returns true.
        if (intent.getComponent() != null) {
            if (!componentFilterItems.isEmpty()) {
                String packageName = intent.getComponent().getPackageName();
                String className = intent.getComponent().getClassName();
                for (ComponentFilterItem item : componentFilterItems) {
                    if (item.packageNameFilter(packageName) && item.classNameFilter(className)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
