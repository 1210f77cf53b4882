// Stand-in for SmartRefreshLayout v1 (outside library, not served by Maven Central): a refresh header view.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface RefreshHeader {
    View getView();
}
