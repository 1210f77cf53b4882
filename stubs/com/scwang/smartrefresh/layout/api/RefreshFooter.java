// Stand-in for SmartRefreshLayout v1 (outside library, not served by Maven Central): a load-more footer view.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface RefreshFooter {
    View getView();
}
