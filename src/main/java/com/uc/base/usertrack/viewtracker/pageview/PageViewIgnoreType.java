package com.uc.base.usertrack.viewtracker.pageview;

/** Which halves of a page view UTStatHelper.pageShow leaves out. */
public enum PageViewIgnoreType {
    IGNORE_NONE, IGNORE_APPEAR, IGNORE_DISAPPEAR, IGNORE_ALL
}
