/*
 * Pairs a tag with an ignore type that starts as IGNORE_NONE.
 */
package com.uc.base.usertrack.viewtracker.pageview;

public class PageViewConfig {
    public PageViewIgnoreType ignoreType = PageViewIgnoreType.IGNORE_NONE;
    public String tag;
}
