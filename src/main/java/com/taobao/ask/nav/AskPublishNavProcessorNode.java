/*
 * Decides whether a navigation Intent belongs to this node. filter first tests the intent's data
 * URI against each URI filter item, where scheme, host, path and query must all pass. It then
 * tests the explicit component against each component filter item. The one URI item accepts http
 * or https, one host and one exact path, and takes any query because its query list is empty. The
 * component list is empty, so only the URI branch can return true.
 */
package com.taobao.ask.nav;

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

public class AskPublishNavProcessorNode extends NavProcessorNode {
  private final List<UriFilterItem> uriFilterItems = new ArrayList<UriFilterItem>() {{
    add(new UriFilterItem() {

      // A null scheme counts as a match, so a URI with no scheme still needs only the host and
      // path checks to pass.
      @Override
      public boolean schemeFilter(String scheme) {
        if (scheme == null) {
          return true;
        }

        if (scheme.equals("https") || scheme.equals("http")) {
          return true;
        }

        return false;
      }

      @Override
      public boolean hostFilter(String host) {
        if (host == null) {
          return true;
        }

        return host.equals("h5.m.market.example");
      }

      @Override
      public boolean pathFilter(String path) {
        if (path == null) {
          return true;
        }

        return path.equals("/ask-everyone/publish.htm");
      }

      // This list is empty, so queryFilter returns true at the size check and never reads the URI.
      private List<String> queryFilters = new ArrayList<String>() {};

      @Override
      public boolean queryFilter(Uri uri) {
        if (queryFilters.size() == 0) {
          return true;
        }

        // Opaque URIs such as mailto:x have no query part, and Android's getQueryParameter throws
        // on them, so they are rejected first.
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


  public AskPublishNavProcessorNode(NavProcessor parent) {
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
        // The && chain stops at the first failing check, so queryFilter is never called for a URI
        // whose scheme, host or path is already rejected.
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
