/*
 * Claims a navigation intent when its data URI matches the single URI filter item, meaning one of
 * two club pages on two shop hosts with any scheme. The component branch never claims anything
 * because its list is empty. filter reads scheme, host and path once, then tries each item in list
 * order and returns true at the first item whose four checks all pass.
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

public class MemberShopNavProcessorNode extends NavProcessorNode {
    /**
     * Double-brace initialisation: an anonymous ArrayList subclass whose instance block adds the
     * filter items when the node is constructed.
     */
    private final List<UriFilterItem> uriFilterItems = new ArrayList<UriFilterItem>() {{
        this.add(new UriFilterItem() {
            private List<String> queryFilters = new ArrayList<String>();

            @Override
            public boolean schemeFilter(String scheme) {
                return true;
            }

            @Override
            public boolean hostFilter(String host) {
                // A null host passes. Combined with the null-path rule below, a URI that has
                // neither, such as an opaque "mailto:" style URI, also passes this item.
                return host == null || host.equals("pages.shop.example") || host.equals("club.shop.example");
            }

            @Override
            public boolean pathFilter(String path) {
                return path == null || path.equals("/wow/club/act/home") || path.equals("/wow/z/club/channel/home");
            }

            @Override
            public boolean queryFilter(Uri uri) {
                // The key list is empty, so every URI passes this step and the opaque check below
                // is never reached.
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

    public MemberShopNavProcessorNode(NavProcessor navProcessor) {
        super(navProcessor);
    }

    @Override
    public boolean filter(Intent intent, NavContext navContext) {
        // The intent data goes through the inherited getUriCompat; a null result skips URI
        // matching entirely.
        Uri uri = getUriCompat(intent.getData());

        if (uri != null) {
            if (!uriFilterItems.isEmpty()) {
                String scheme = uri.getScheme();
                String host = uri.getHost();
                String path = uri.getPath();
                for (UriFilterItem item : uriFilterItems) {
                    // The checks short-circuit in the order scheme, host, path, query, and the
                    // first item that passes all four decides the result.
                    if (item.schemeFilter(scheme) && item.hostFilter(host) && item.pathFilter(path)
                            && item.queryFilter(uri)) {
                        return true;
                    }
                }
            }
        }

        // Component matching is reached only when no URI item matched. Because
        // componentFilterItems stays empty, this block always falls through to false.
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
