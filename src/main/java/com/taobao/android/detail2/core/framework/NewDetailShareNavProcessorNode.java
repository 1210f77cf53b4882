/*
 * Claims a navigation Intent when its data URI is an http or https link to one of two fixed
 * host-and-path combinations and also carries the hybrid_nd query parameter. filter runs the two
 * URI rules in order, each requiring scheme, host, path and query checks to pass, then falls back
 * to a component list that is empty. Without hybrid_nd the same links are not claimed by this
 * node.
 */
package com.taobao.android.detail2.core.framework;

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

public class NewDetailShareNavProcessorNode extends NavProcessorNode {

    private final List<UriFilterItem> uriFilterItems = new ArrayList<UriFilterItem>() {{
        add(new UriFilterItem() {
            // Holds the single required parameter name; with a non-empty list, queryFilter can no
            // longer pass by default and needs the parameter in the URI.
            private List<String> queryFilters = new ArrayList<String>() {{
                this.add("hybrid_nd");
            }};

            @Override
            public boolean schemeFilter(String schemes) {
                if (schemes == null) {
                    return true;
                }
                return schemes.equals("https") || schemes.equals("http");
            }

            @Override
            public boolean hostFilter(String hosts) {
                if (hosts == null) {
                    return true;
                }
                return hosts.equals("item.taobao.com");
            }

            @Override
            public boolean pathFilter(String paths) {
                if (paths == null) {
                    return true;
                }
                return paths.equals("/item.htm");
            }

            @Override
            public boolean queryFilter(Uri uri) {
                // 有设置参数过滤的地方
                if (queryFilters.size() == 0) {
                    return true;
                }
                // Opaque URI 不能解析query参数，统一处理拦截
                if (uri.isOpaque()) {
                    return false;
                }
                // The opaque check must come first because Uri.getQueryParameter throws
                // UnsupportedOperationException on opaque URIs; for an https link with path
                // /item.htm and query hybrid_nd=1 the loop finds the parameter and returns true,
                // while a query of only id=1 ends at false.
                for (String filterItem : queryFilters) {
                    if (uri.getQueryParameter(filterItem) != null) {
                        return true;
                    }
                }
                return false;
            }

        });

        // Second rule, with the same parameter requirement as the first but a different pair of
        // accepted hosts and a single long path.
        add(new UriFilterItem() {
            private List<String> queryFilters = new ArrayList<String>() {{
                this.add("hybrid_nd");
            }};

            @Override
            public boolean schemeFilter(String schemes) {
                if (schemes == null) {
                    return true;
                }
                return schemes.equals("https") || schemes.equals("http");
            }

            @Override
            public boolean hostFilter(String hosts) {
                if (hosts == null) {
                    return true;
                }
                return hosts.equals("market.m.taobao.com") || hosts.equals("market.wapa.taobao.com");
            }

            @Override
            public boolean pathFilter(String paths) {
                if (paths == null) {
                    return true;
                }

                return paths.equals("/app/tb-source-app/video-fullpage/pages/index2");
            }

            @Override
            public boolean queryFilter(Uri uri) {
                // 有设置参数过滤的地方
                if (queryFilters.size() == 0) {
                    return true;
                }
                // Opaque URI 不能解析query参数，统一处理拦截
                if (uri.isOpaque()) {
                    return false;
                }
                for (String filterItem : queryFilters) {
                    if (uri.getQueryParameter(filterItem) != null) {
                        return true;
                    }
                }
                return false;
            }

        });
    }};

    /**
     * Empty, so the component branch in filter is skipped.
     */
    private final List<ComponentFilterItem> componentFilterItems = new ArrayList<ComponentFilterItem>() {};

    public NewDetailShareNavProcessorNode(NavProcessor navProcessor) {
        super(navProcessor);
    }


    @Override
    public boolean filter(Intent intent, NavContext context) {
        // A null URI from getUriCompat skips both rules; otherwise scheme, host and path are read
        // once and shared by every rule.
        Uri uri = getUriCompat(intent.getData());
        if (uri != null && !uriFilterItems.isEmpty()) {
            String scheme = uri.getScheme();
            String host = uri.getHost();
            String path = uri.getPath();

            for (UriFilterItem item: uriFilterItems) {
                // Short-circuit order means the query check, the only one that inspects
                // parameters, runs last and only for URIs whose scheme, host and path already
                // passed.
                if (item.schemeFilter(scheme) && item.hostFilter(host) && item.pathFilter(path) && item.queryFilter(uri)) {
                    return true;
                }
            }
        }

        ComponentName componentName = intent.getComponent();
        if (componentName != null && !componentFilterItems.isEmpty()) {
            String packageName = componentName.getPackageName();
            String className = componentName.getClassName();
            for (ComponentFilterItem item: componentFilterItems) {
                if (item.packageNameFilter(packageName) && item.classNameFilter(className)) {
                    return true;
                }
            }
        }
        // No rule matched, for example a link with the right host and path that lacks hybrid_nd.
        return false;
    }
}
