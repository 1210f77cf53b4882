/*
 * Decides whether a navigation Intent belongs to this node by matching its data URI against a
 * fixed list of URI rules, each rule accepting http or https links to a particular set of hosts
 * and paths. filter reads scheme, host and path from the URI once, then asks each rule in turn and
 * stops at the first rule that accepts all four parts. A component-name check follows as a second
 * way to match, driven by its own list. Both rule lists are built when the node is constructed and
 * are not changed afterwards.
 */
package com.taobao.android.detail.wrapper.nav;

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

public class DetailNavProcessorNode extends NavProcessorNode {

    /**
     * Four rules, tried in order by filter; a rule matches only when its scheme, host, path and
     * query checks all return true, and each scheme, host and path check treats a null part as a
     * pass.
     */
    private final List<UriFilterItem> uriFilterItems = new ArrayList<UriFilterItem>() {{
        add(new UriFilterItem() {
            // Empty and never filled, so queryFilter below returns true at its first test for
            // every URI.
            private List<String> queryFilters = new ArrayList<String>() {};

            @Override
            public boolean schemeFilter(String schemes) {
                // A URI without a scheme reaches here as null and is accepted; any other scheme
                // must equal http or https exactly, so an upper-case HTTPS fails.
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
                return hosts.equals("h5.m.taobao.com");
            }

            @Override
            public boolean pathFilter(String paths) {
                if (paths == null) {
                    return true;
                }

                // Exact string comparison: a trailing slash, an extra segment or different letter
                // case makes the path fail.
                return paths.equals("/awp/core/detail.htm") || paths.equals("/awp/core/detail/inside.htm");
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
                // One listed parameter present is enough; getQueryParameter returns null when the
                // name is absent from the query.
                for (String filterItem : queryFilters) {
                    if (uri.getQueryParameter(filterItem) != null) {
                        return true;
                    }
                }
                return false;
            }

        });

        add(new UriFilterItem() {
            private List<String> queryFilters = new ArrayList<String>() {};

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
                // Either of the two listed hosts passes; subdomains or other hosts do not, since
                // the comparison is exact.
                return hosts.equals("item.taobao.com") || hosts.equals("item.tmall.com");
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
                for (String filterItem : queryFilters) {
                    if (uri.getQueryParameter(filterItem) != null) {
                        return true;
                    }
                }
                return false;
            }

        });

        add(new UriFilterItem() {
            private List<String> queryFilters = new ArrayList<String>() {};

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
                return hosts.equals("detail.m.tmall.com") || hosts.equals("detail.tmall.com");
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
                for (String filterItem : queryFilters) {
                    if (uri.getQueryParameter(filterItem) != null) {
                        return true;
                    }
                }
                return false;
            }

        });


        add(new UriFilterItem() {
            private List<String> queryFilters = new ArrayList<String>() {};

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
                return hosts.equals("a.m.taobao.com") || hosts.equals("a.m.tmall.com");
            }

            @Override
            public boolean pathFilter(String paths) {
                if (paths == null) {
                    return true;
                }

                // Prefix test rather than equality: /item.htm, /i and /index all pass, while /x/i
                // fails because the path must start with /i.
                return paths.startsWith("/i");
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
     * Empty, so the component branch of filter never runs and only the URI rules can make filter
     * return true.
     */
    private final List<ComponentFilterItem> componentFilterItems = new ArrayList<ComponentFilterItem>() {};


    public DetailNavProcessorNode(NavProcessor navProcessor) {
        super(navProcessor);
    }

    /**
     * Always returns true for this node; the other two nodes here keep the inherited behaviour.
     */
    @Override
    public boolean addSchemaWhenDeficiency() {
        return true;
    }

    @Override
    public boolean filter(Intent intent, NavContext context) {
        // getUriCompat converts the Intent data; a null result skips all URI rules and leaves only
        // the component check.
        Uri uri = getUriCompat(intent.getData());
        if (uri != null && !uriFilterItems.isEmpty()) {
            String scheme = uri.getScheme();
            String host = uri.getHost();
            String path = uri.getPath();

            // The && chain short-circuits left to right, so queryFilter is reached only after
            // scheme, host and path pass; for an https link to a second-rule host with path
            // /item.htm and query id=1, the first rule fails on host, the second passes all four
            // checks and filter returns true.
            for (UriFilterItem item: uriFilterItems) {
                if (item.schemeFilter(scheme) && item.hostFilter(host) && item.pathFilter(path) && item.queryFilter(uri)) {
                    return true;
                }
            }
        }

        // Reached when there is no URI or no rule accepted it; a non-null explicit component is
        // then compared by package and class name.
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
        // Neither the URI rules nor the component rules accepted the Intent.
        return false;
    }
}
