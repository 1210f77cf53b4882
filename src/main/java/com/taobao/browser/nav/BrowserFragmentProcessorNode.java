package com.taobao.browser.nav;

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

public class BrowserFragmentProcessorNode extends NavProcessorNode {
  private final List<UriFilterItem> uriFilterItems = new ArrayList<UriFilterItem>() {{
    add(new UriFilterItem() {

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
        // A URI with no path passes this check and still has to carry wh_pid to match.
        if (path == null) {
          return true;
        }

        // This is a substring test, not equality, so /m/wow/a/act and /wow/a/activity both pass.
        return path.contains("/wow/a/act");
      }

      // One name is enough: queryFilter returns true as soon as any listed parameter is present.
      private List<String> queryFilters = new ArrayList<String>() {{
        add("wh_pid");
      }};

      @Override
      public boolean queryFilter(Uri uri) {
        if (queryFilters.size() == 0) {
          return true;
        }

        // getQueryParameter throws on opaque URIs, so they are rejected before the loop.
        if (uri.isOpaque()) {
          return false;
        }

        for (String query : queryFilters) {
          if (uri.getQueryParameter(query) != null) {
            return true;
          }
        }

        return false;
      }
    });
  }};

  private final List<ComponentFilterItem> componentFilterItems = new ArrayList<ComponentFilterItem>() {};


  public BrowserFragmentProcessorNode(NavProcessor parent) {
    super(parent);
  }

  @Override
  public boolean filter(Intent intent, NavContext context) {
    Uri uri = getUriCompat(intent.getData());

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

    ComponentName cn = intent.getComponent();
    if (cn != null && !componentFilterItems.isEmpty()) {
      String packageName = cn.getPackageName();
      String className = cn.getClassName();

      for (ComponentFilterItem item : componentFilterItems) {
        if (item.packageNameFilter(packageName) && item.classNameFilter(className)) {
          return true;
        }
      }
    }

    return false;
  }
}
