package com.taobao.android.tschedule.trigger.nav;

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

public class TScheduleBeforeNavProcessorNode extends NavProcessorNode {
    /**
     * All four checks of a rule must pass for a match, and the first rule that passes returns
     * true.
     */
    private final List<UriFilterItem> uriFilterItems = new ArrayList<UriFilterItem>() {
        {
            this.add(new UriFilterItem() {

                // Holds no names, so queryFilter returns true before any URI inspection.
                private List<String> queryFilters = new ArrayList<String>() {
                };

                @Override
                public boolean schemeFilter(String scheme) {
                    return true;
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
                    // An empty list means no query condition, so opaque and hierarchical URIs both
                    // pass.
                    if (queryFilters.size() == 0) {
                        return true;
                    }
                    // Android's Uri.getQueryParameter throws for opaque URIs, so this guard must
                    // stay ahead of the loop if names are ever added.
                    if (uri.isOpaque()) {
                        return false;
                    }
                    for (String queryItem : queryFilters) {

                        // Only presence is tested, so an empty parameter value still counts.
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
     * No component rules, so only the URI branch can return true.
     */
    private final List<ComponentFilterItem> componentFilterItems = new ArrayList<ComponentFilterItem>() {
        {

        }
    };

    public TScheduleBeforeNavProcessorNode(NavProcessor navProcessor) {
        super(navProcessor);
    }

    @Override
    public boolean filter(Intent in, NavContext context) {
        // 检查Uri
        Uri uri = getUriCompat(in.getData());
        // When getUriCompat yields null, the URI branch is skipped and control falls to the
        // component check.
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
        // Only a null URI reaches this point with the current rules.
        return false;
    }
}
