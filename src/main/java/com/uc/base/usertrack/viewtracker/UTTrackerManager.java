/*
 * Public entry for attaching tracking data to views and for firing tracking events directly. The
 * setClickTagParam overloads store a ViewConfig, merge parameters on the view, and install a
 * shared ViewDelegate; the view's click accessibility event then triggers
 * DataProcess.processClickParams. setPageViewTagParam stores a PageViewConfig and parameters for
 * DataProcess.processPageViewParams, but installs no trigger. The exposureWithTag,
 * statClickWithTag and customAdverWithTag methods bypass view tags and commit straight to
 * DataProcess.
 */
package com.uc.base.usertrack.viewtracker;

import android.view.View;

import com.uc.base.usertrack.viewtracker.click.ViewConfig;
import com.uc.base.usertrack.viewtracker.click.ViewDelegate;
import com.uc.base.usertrack.viewtracker.pageview.PageViewConfig;
import com.uc.base.usertrack.viewtracker.pageview.PageViewIgnoreType;

import java.util.HashMap;
import java.util.Map;

public class UTTrackerManager {


    /**
     * A single delegate instance serves every tagged view; it holds no per-view state and reads
     * the config from the host view on each click.
     */
    private static ViewDelegate mDelegate = new ViewDelegate();

    /**
     * 绑定数据的获取器
     *
     * @param provider
     */
    public static void setUtDataProvider(UTDataProvider provider) {
        DataProcess.setUtDataProvider(provider);
    }

    /**
     * 设置点击的tag和配置
     *
     * @param target
     * @param tag
     */
    public static void setClickTagParam(View target,String tag) {
        // Defaults: the event is attributed to the rule's own page, no jump-next-page flag and no
        // extra parameters.
        setClickTagParam(target,new ViewConfig(tag,false,false),null);
    }

    public static void setClickTagParam(View target,String tag,HashMap<String,Object> params,boolean useCurrentPage,boolean jumpNextPage) {
        ViewConfig viewTag = new ViewConfig(tag,useCurrentPage,jumpNextPage);
        setClickTagParam(target,viewTag,params);
    }


    /**
     * 设置点击tag和参数
     *
     * @param target
     * @param viewTag
     * @param args
     */
    public static void setClickTagParam(View target, ViewConfig viewTag, HashMap<String, Object> args) {
        // A null config leaves the view untouched. target itself must be non-null, because
        // setAccessibilityDelegate is called on it directly.
        if(viewTag==null){
            return;
        }
        CommonHelper.setViewClickTag(target, viewTag);
        addClickTagParam(target, args);
        // Replaces any accessibility delegate already set on the view.
        target.setAccessibilityDelegate(mDelegate);
    }

    /**
     * 设置pageview的tag和参数
     *
     * @param target
     * @param tag
     * @param args
     * @param ignoreType
     */
    public static void setPageViewTagParam(View target, String tag, HashMap<String,Object> args, PageViewIgnoreType ignoreType) {
        // Overwrites any earlier page-view config on the view, while args are merged into the
        // existing parameter map.
        PageViewConfig pageViewConfig = new PageViewConfig();
        pageViewConfig.ignoreType = ignoreType;
        pageViewConfig.tag = tag;
        CommonHelper.setViewTag(target, TrackerConstants.VIEW_TAG_PAGEVIEW, pageViewConfig);
        addPageViewTagParam(target, args);
    }

    /**
     * 设置click的参数
     *
     * @param target
     * @param args
     */
    public static void addClickTagParam(View target, HashMap<String, Object> args) {
        addTagParam(target,TrackerConstants.VIEW_TAG_CLICK_PARAM, args);
    }

    /**
     * 添加pageview的参数
     *
     * @param target
     * @param args
     */
    public static void addPageViewTagParam(View target, HashMap<String,Object> args) {
        addTagParam(target,TrackerConstants.VIEW_TAG_PAGEVIEW_PARAM, args);
    }

    /**
     * Merges args into the map already stored under tag, updating that map object in place.
     * Repeated calls accumulate keys, and a later value overrides an earlier one: existing {a=1}
     * plus {a=2,b=3} becomes {a=2,b=3}. With null args, an empty map is still stored when none
     * existed.
     */
    private static void addTagParam(View target, int tag, HashMap<String,Object> args) {
        HashMap<String, Object> currentTagArgs = CommonHelper.getViewParam(target,tag);
        if(currentTagArgs==null){
            currentTagArgs = new HashMap<>();
        }
        if(args!=null) {
            currentTagArgs.putAll(args);
        }
        CommonHelper.setViewParam(target, tag,currentTagArgs);
    }

    public static void setExposureTagParam(View target, String tag, HashMap<String,String> args) {

    }

    public static void addExposureTagParam(View target, HashMap<String,String> args) {

    }

    public static void customAdverWithTag(String utTag,Map<String, Object> args) {
        DataProcess.commitCustomParams(utTag, args);
    }

    /**
     * 曝光方法
     * @param utTag
     */
    public static void exposureWithTag(String utTag) {
        exposureWithTag(utTag,null);
    }

    public static void exposureWithTag(String utTag, Map<String, Object> args) {
        // A bare config built from the tag alone: no spm args, the rule's page and no jump flag.
        ViewConfig viewTag = new ViewConfig();
        viewTag.setTag(utTag);
        DataProcess.commitExposureParams(viewTag, args);
    }

    public static void exposureWithTag(ViewConfig viewTag, Map<String, Object> args) {
        DataProcess.commitExposureParams(viewTag, args);
    }

    public static void statClickWithTag(String utTag) {
        statClickWithTag(utTag,null,false);
    }

    public static void statClickWithTag(String utTag, Map<String, Object> args, boolean justSkipNextPage) {
        ViewConfig viewTag = new ViewConfig();
        // justSkipNextPage becomes the config's jumpNextPage, which makes DataProcess call
        // buildJumpNextPage on the control.
        viewTag.setTag(utTag).setJumpNextPage(justSkipNextPage);
        DataProcess.commitClickParams(viewTag, args);
    }

    public static void statClickWithTag(ViewConfig viewTag, Map<String, Object> args) {
        DataProcess.commitClickParams(viewTag, args);
    }

}
