// Stand-in for SmartRefreshLayout v1 (outside library): the refresh layout's interface.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
    RefreshLayout finishRefresh();
}
