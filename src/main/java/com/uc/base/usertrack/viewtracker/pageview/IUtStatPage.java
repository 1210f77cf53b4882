/*
 * Lets a page hand over its UtStatPageInfo for statistics.
 */
package com.uc.base.usertrack.viewtracker.pageview;

public interface IUtStatPage {
    UtStatPageInfo getUtStatPageInfo();
}
