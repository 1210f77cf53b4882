/*
 * Integer keys under which tracking data is stored with View.setTag; each category has a config
 * key and a paired parameter-map key.
 */
package com.uc.base.usertrack.viewtracker;

/**
 * 视图统计中使用到的常量
 */

public class TrackerConstants {


    /**
     * These keys must not clash with other int tag keys used on the same view, or one value would
     * overwrite the other.
     */
    public static final int VIEW_TAG_CLICK_PARAM = -9001;

    /**
     * 点击的view tag
     */
    public static final int VIEW_TAG_CLICK = -9002;

    public static final int VIEW_TAG_PAGEVIEW_PARAM = -9101;

    /**
     * pageview的tag
     */
    public static final int VIEW_TAG_PAGEVIEW = -9102;

    public static final int VIEW_TAG_EXPOSURE_PARAM = -9201;

    /**
     * 曝光的
     */
    public static final int VIEW_TAG_EXPOSURE = -9202;

}
