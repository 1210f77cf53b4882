/*
 * Claims a navigation Intent when its data URI has an http, https, empty or missing scheme and
 * names one specific host, whatever its path and query. filter checks the single URI rule first
 * and then an empty component list, returning true on the first acceptance.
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

public class NewDetailInnerNavProcessorNode extends NavProcessorNode {

    private final List<UriFilterItem> uriFilterItems = new ArrayList<UriFilterItem>() {{
        add(new UriFilterItem() {
            // Empty and never filled, so queryFilter returns true for every URI, opaque ones
            // included, before the opaque test is reached.
            private List<String> queryFilters = new ArrayList<String>() {};

            @Override
            public boolean schemeFilter(String schemes) {
                if (schemes == null) {
                    return true;
                }
                // Besides http and https, an empty scheme string is accepted here, and a null
                // scheme already passed the earlier test.
                return schemes.equals("https") || schemes.equals("http") || schemes.equals("");
            }

            @Override
            public boolean hostFilter(String hosts) {
                if (hosts == null) {
                    return true;
                }
                return hosts.equals("newdetail.taobao.com");
            }

            @Override
            public boolean pathFilter(String paths) {
                // Every path passes, including a null one, so only scheme and host decide whether
                // the rule matches.
                return true;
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

    private final List<ComponentFilterItem> componentFilterItems = new ArrayList<ComponentFilterItem>() {};


    public NewDetailInnerNavProcessorNode(NavProcessor navProcessor) {
        super(navProcessor);
    }

    @Override
    public boolean filter(Intent intent, NavContext context) {
        Uri uri = getUriCompat(intent.getData());
        if (uri != null && !uriFilterItems.isEmpty()) {
            String scheme = uri.getScheme();
            String host = uri.getHost();
            String path = uri.getPath();

            // Because a null scheme and a null host both pass, a relative URI such as detail?x=1,
            // if getUriCompat hands one back, also satisfies this rule and filter returns true.
            for (UriFilterItem item: uriFilterItems) {
                if (item.schemeFilter(scheme) && item.hostFilter(host) && item.pathFilter(path) && item.queryFilter(uri)) {
                    return true;
                }
            }
        }

        ComponentName componentName = intent.getComponent();
        // componentFilterItems is empty, so this branch is skipped and the method falls through to
        // false.
        if (componentName != null && !componentFilterItems.isEmpty()) {
            String packageName = componentName.getPackageName();
            String className = componentName.getClassName();
            for (ComponentFilterItem item: componentFilterItems) {
                if (item.packageNameFilter(packageName) && item.classNameFilter(className)) {
                    return true;
                }
            }
        }
        return false;
    }
}
