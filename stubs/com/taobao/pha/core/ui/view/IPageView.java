// Stand-in for the PHA container SDK (outside code, a host): a page's view.
package com.taobao.pha.core.ui.view;

import android.view.View;

public interface IPageView {
    View getView();
}
