/*
 * Matches a navigation Intent only by its explicit component: the package and the class name must
 * both equal fixed values. A null package or class name counts as a match. The URI filter list is
 * empty, so the data URI never decides the result. An intent with no component returns false.
 */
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

public class BrowserActivityProcessorNode extends NavProcessorNode {

  private final List<UriFilterItem> uriFilterItems = new ArrayList<UriFilterItem>() {};

  private final List<ComponentFilterItem> componentFilterItems = new ArrayList<ComponentFilterItem>() {{
    add(new ComponentFilterItem() {

      // Null is accepted so that a component with a missing package is judged on its class name
      // alone.
      @Override
      public boolean packageNameFilter(String packageName) {
        if (packageName == null) {
          return true;
        }

        return packageName.equals("com.taobao.taobao");
      }

      @Override
      public boolean classNameFilter(String className) {
        if (className == null) {
          return true;
        }

        return className.equals("com.taobao.browser.BrowserActivity");
      }
    });
  }};


  public BrowserActivityProcessorNode(NavProcessor parent) {
    super(parent);
  }

  @Override
  public boolean filter(Intent intent, NavContext context) {
    Uri uri = getUriCompat(intent.getData());

    // uriFilterItems is empty, so this branch is always skipped and the data URI is ignored.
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

    // Only an explicit component set on the intent can match; an implicit intent has none and
    // falls through to false.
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
