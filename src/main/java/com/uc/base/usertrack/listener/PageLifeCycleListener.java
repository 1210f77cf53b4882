/*
 * Callback contract with hooks before and after a page appears and disappears, each receiving that
 * page's UtStatPageInfo.
 */
package com.uc.base.usertrack.listener;

import com.uc.base.usertrack.viewtracker.pageview.UtStatPageInfo;

public interface PageLifeCycleListener {
    void pageAppearBefore(UtStatPageInfo pageInfo);

    void pageAppearAfter(UtStatPageInfo pageInfo);

    void pageDisappearBefore(UtStatPageInfo pageInfo);

    void pageDisappearAfter(UtStatPageInfo pageInfo);
}
