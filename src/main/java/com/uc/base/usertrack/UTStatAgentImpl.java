/*
 * Turns stat calls into UT hits and page updates sent through the tracker in TrackerHolder, and
 * keeps shared page state in the StatGlobalInfo singleton. Event methods (custom, customAdver,
 * exposure, statControl) resolve a page name with decidePageName, filter properties with
 * SpmHelper.getValid, build a hit and send it. Page methods (enter, pageAppear, pageDisappear)
 * move staged next-page properties into the current page's properties, add an spm-cnt value, push
 * the result to the tracker and, when enabled, record the page as current. addNextPageSpm and
 * addNextPageProperties stage data that the next enter or full pageAppear consumes and then
 * clears, so their call order matters.
 */
package com.uc.base.usertrack;

import android.app.Activity;

import com.uc.base.usertrack.listener.PageLifeCycleListener;
import com.uc.base.usertrack.model.StatGlobalInfo;
import com.uc.base.usertrack.viewtracker.pageview.UtStatPageInfo;
import com.uc.common.util.log.Logger;
import com.uc.common.util.text.StringUtil;
import com.ut.mini.UTHitBuilders;
import com.ut.mini.internal.UTOriginalCustomHitBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * desc:阿里UT-stat 代理统计（统计业务与UT业务解耦）
 *
 */
public class UTStatAgentImpl implements StatAgent {
    private static final String TAG = "UTStatAgentImpl";
    private static final boolean DEBUG = false;

    /**
     * Suffix added to the page spm to form the spm-cnt property; if SpmHelper.getPageSpm returns
     * "x.y", spm-cnt becomes "x.y.0.0".
     */
    public static final String PAGE_SPM_TOKEN = ".0.0";

    /**
     * Falls back in three steps: the caller's name, then SpmHelper.getCurrentPageName(), then
     * SpmHelper.sDefaultPageName; null and empty both count as missing. The result can still be
     * empty when the default is empty, which statControl checks for.
     */
    private String decidePageName(String pageName) {
        if(StringUtil.isEmpty(pageName)) {
            pageName = SpmHelper.getCurrentPageName();
        }

        if(StringUtil.isEmpty(pageName)) {
            pageName = SpmHelper.sDefaultPageName;
        }
        return pageName;
    }

    /**
     * Joins every frame of the exception's stack, one per line; its only caller here is the
     * empty-page warning in statControl.
     */
    private String stackTraceToString(Exception e) {

        StringBuilder sb = new StringBuilder();
        StackTraceElement[] stackTrace = e.getStackTrace();
        for (StackTraceElement stackTraceElement : stackTrace) {
            sb.append(stackTraceElement.toString()).append("\n");
        }
        return sb.toString();
    }

    @Override
    public void custom(String pageName, String event, Map<String, String> properties) {
        final UTHitBuilders.UTCustomHitBuilder utCustomHitBuilder = new UTHitBuilders.UTCustomHitBuilder(event);
        String finalPageName = decidePageName(pageName);
        utCustomHitBuilder.setEventPage(finalPageName);
        // Null properties skip setProperties, so the hit carries only the event and page.
        if (properties != null) {
            utCustomHitBuilder.setProperties(SpmHelper.getValid(properties));
        }
        TrackerHolder.getInstance().getTracker().send(utCustomHitBuilder.build());
    }

    @Override
    public void customAdver(String pageName, int eventId, String arg1, String arg2, String arg3, Map<String, String> properties) {
        String finalPage = decidePageName(pageName);
        Map<String, String> validMap = SpmHelper.getValid(properties);
        // The event id and the three args go to the hit unchanged; only the page name and
        // properties are resolved or filtered first.
        final UTHitBuilders.UTHitBuilder builder = new UTOriginalCustomHitBuilder(finalPage, eventId, arg1, arg2, arg3, validMap);
        TrackerHolder.getInstance().getTracker().send(builder.build());
    }

    @Override
    public void exposure(String pageName, String spmA, String spmB, String spmC, String spmD, String controlName, Map<String, String> properties) {
        // Copying into a fresh map means null properties still hand the builder an empty map
        // rather than null.
        HashMap<String, String> map = new HashMap<>();
        if(properties != null) {
            map.putAll(SpmHelper.getValid(properties));
        }

        String finalPageName = decidePageName(pageName);
        // Exposure is sent as a raw hit with the fixed event id 2201, controlName as the first
        // argument and empty second and third arguments.
        final UTHitBuilders.UTHitBuilder builder = new UTOriginalCustomHitBuilder(finalPageName, 2201, controlName, "", "", map);
        TrackerHolder.getInstance().getTracker().send(builder.build());
    }

    @Override
    public void addNextPageProperties(Map<String, String> properties) {
        Map<String, String> validMap = SpmHelper.getValid(properties);
        StatGlobalInfo.getInstance().addNextPageProperties(validMap);
    }

    @Override
    public void addNextPageSpm(String spmA, String spmB, String spmC, String spmD) {
        String spm = SpmHelper.getSpm(spmA, spmB, spmC, spmD);
        // The joined spm is staged under "spm-url" in the next-page properties; the next enter or
        // full pageAppear moves it into that page's properties.
        StatGlobalInfo.getInstance().addNextPageProperty("spm-url", spm);
    }

    /**
     * Works like the full pageAppear, but names the page with updatePageName instead of
     * pageAppearDonotSkip, does not call pageAppearBefore, and keeps a staged spm-url even when
     * the current page already has one.
     */
    @Override
    public void enter(Object object, UtStatPageInfo pageInfo, Map<String, String> properties, boolean enable) {
        if (object == null) {
            Logger.w(TAG, "page is null");
            return;
        }
        if (pageInfo == null) {
            Logger.w(TAG, "pageInfo is null");
            return;
        }

        StatGlobalInfo globalInfo = StatGlobalInfo.getInstance();
        UtStatPageInfo currentPageInfo = StatGlobalInfo.getInstance().getCurrentPageInfo();
        String currentPageName = currentPageInfo != null ? currentPageInfo.pageName : "";
        String newPageName = pageInfo.pageName;

        // Only warns and carries on; the new page still replaces the old one when enable is true.
        if (enable && currentPageInfo != null) {
            Logger.w(TAG, "current page must be empty before page appear, current page" + ":" + currentPageName + "page appear" + ":" + newPageName);
        }

        if(pageInfo.pageProperties != null) {
            StatGlobalInfo.getInstance().addCurrentPageProperties(pageInfo.pageProperties);
        }

        //update next page property to current page property
        Map<String, String> nextProperties = globalInfo.getNextPageProperties();
        // Staged properties are sent to the tracker, merged into the current page, then cleared so
        // they apply to one page only.
        if (nextProperties != null && !nextProperties.isEmpty()) {
            TrackerHolder.getInstance().getTracker().updateNextPageProperties(nextProperties);
            globalInfo.addCurrentPageProperties(nextProperties);
            globalInfo.clearNextPageProperties();
        }

        updatePageName(object, newPageName);

        //update page properties
        Map<String, String> currentProperties = globalInfo.getCurrentPageProperties();
        String spm = SpmHelper.getPageSpm("", "", pageInfo);
        if(!StringUtil.isEmpty(spm)) {
            currentProperties.put("spm-cnt", spm + PAGE_SPM_TOKEN);
        }

        if(properties != null) {
            currentProperties.putAll(SpmHelper.getValid(properties));
        }
        TrackerHolder.getInstance().getTracker().updatePageProperties(object, currentProperties);

        //set current page
        if (enable) {
            // Recording the page as current lets pageDisappear and later calls find it; staging
            // spm C/D "0","0" gives the following page a default spm-url unless a control click
            // stages another first.
            StatGlobalInfo.getInstance().setCurrentPage(pageInfo);
            StatGlobalInfo.getInstance().addCurrentPageProperties(properties);
            addNextPageSpm("", "", "0", "0");
        }

        PageLifeCycleListener pageLifeCycleListener = StatGlobalInfo.getInstance().getPageLifeCycleListener();
        if(pageLifeCycleListener != null) {
            pageLifeCycleListener.pageAppearAfter(pageInfo);
        }
    }

    /**
     * Unlike enter, this notifies the listener both before and after, and reports the appearance
     * through pageAppearDonotSkip.
     */
    @Override
    public void pageAppear(Object object, UtStatPageInfo pageInfo, Map<String, String> properties, boolean enable) {
        if (object == null) {
            Logger.w(TAG, "page is null");
            return;
        }
        if (pageInfo == null) {
            Logger.w(TAG, "pageInfo is null");
            return;
        }

        StatGlobalInfo globalInfo = StatGlobalInfo.getInstance();
        UtStatPageInfo currentPageInfo = StatGlobalInfo.getInstance().getCurrentPageInfo();
        String currentPageName = currentPageInfo != null ? currentPageInfo.pageName : "";
        String newPageName = pageInfo.pageName;

        if (enable && currentPageInfo != null) {
            Logger.w(TAG, "current page must be empty before page appear, current page" + ":" + currentPageName + "page appear" + ":" + newPageName);
        }

        PageLifeCycleListener pageLifeCycleListener = StatGlobalInfo.getInstance().getPageLifeCycleListener();
        if(pageLifeCycleListener != null) {
            pageLifeCycleListener.pageAppearBefore(pageInfo);
        }
        if(pageInfo.pageProperties != null) {
            StatGlobalInfo.getInstance().addCurrentPageProperties(pageInfo.pageProperties);
        }

        //update next page property to current page property
        Map<String, String> nextProperties = globalInfo.getNextPageProperties();
        Map<String, String> currentProperties = globalInfo.getCurrentPageProperties();
        // If the current page already has an spm-url, the staged one is dropped so it cannot
        // overwrite it; any other staged keys are still merged below.
        if(currentProperties != null && currentProperties.containsKey("spm-url")) {
            if(nextProperties != null && nextProperties.containsKey("spm-url")) {
                nextProperties.remove("spm-url");
            }
        }
        if (nextProperties != null && !nextProperties.isEmpty()) {
            TrackerHolder.getInstance().getTracker().updateNextPageProperties(nextProperties);
            globalInfo.addCurrentPageProperties(nextProperties);
            globalInfo.clearNextPageProperties();
        }

        // Called after the staged properties are merged and before the page properties are pushed,
        // so the update below applies to the page just reported.
        TrackerHolder.getInstance().getTracker().pageAppearDonotSkip(object, newPageName);

        //update page properties
        currentProperties = globalInfo.getCurrentPageProperties();
        String spm = SpmHelper.getPageSpm("", "", pageInfo);
        if(!StringUtil.isEmpty(spm)) {
            currentProperties.put("spm-cnt", spm + PAGE_SPM_TOKEN);
        }

        if(properties != null) {
            currentProperties.putAll(SpmHelper.getValid(properties));
        }
        TrackerHolder.getInstance().getTracker().updatePageProperties(object, currentProperties);

        //set current page
        if (enable) {
            StatGlobalInfo.getInstance().setCurrentPage(pageInfo);
            StatGlobalInfo.getInstance().addCurrentPageProperties(properties);
            addNextPageSpm("", "", "0", "0");
        }

        if(pageLifeCycleListener != null) {
            pageLifeCycleListener.pageAppearAfter(pageInfo);
        }
    }

    @Override
    public void pageAppear(Object object) {
        if (object == null) {
            Logger.w(TAG, "page is null");
            return;
        }
        PageLifeCycleListener pageLifeCycleListener = StatGlobalInfo.getInstance().getPageLifeCycleListener();
        if(pageLifeCycleListener != null) {
            pageLifeCycleListener.pageAppearBefore(null);
        }
        TrackerHolder.getInstance().getTracker().pageAppearDonotSkip(object);
    }

    @Override
    public void pageDisappear(Object object, boolean isHideOnly) {
        if (object == null) {
            Logger.w(TAG, "page or pageInfo is null");
            return;
        }
        StatGlobalInfo globalInfo = StatGlobalInfo.getInstance();
        Activity currentPage = globalInfo.getCurrentActivity();
        UtStatPageInfo currentPageInfo = globalInfo.getCurrentPageInfo();
        // Disappearance needs a current activity in StatGlobalInfo; without one it warns and
        // returns before reporting anything or notifying the listener.
        if (currentPage == null) {
            UtStatPageInfo oldInfo = StatGlobalInfo.getInstance().getCurrentPageInfo();
            Logger.w(TAG, "current page must not be empty, check previous page show" + "current page is " + ":" + (oldInfo != null ? oldInfo.pageName : "") + ", " + "but page disappear" + ":" + (currentPageInfo != null ? currentPageInfo.pageName : ""));
            return;
        }

        PageLifeCycleListener pageLifeCycleListener = StatGlobalInfo.getInstance().getPageLifeCycleListener();
        if(pageLifeCycleListener != null) {
            pageLifeCycleListener.pageDisappearBefore(currentPageInfo);
        }
        TrackerHolder.getInstance().getTracker().pageDisAppear(object);

        // Only a hide clears the current page and its properties; a plain disappear keeps them, so
        // a following enabled appear logs the non-empty-page warning.
        if (isHideOnly) {
            StatGlobalInfo.getInstance().setCurrentPage(null);
            StatGlobalInfo.getInstance().clearCurrentPageProperties();
        }

        if(pageLifeCycleListener != null) {
            pageLifeCycleListener.pageDisappearAfter(currentPageInfo);
        }
    }

    @Override
    public void statControl(String pageName, String spmA, String spmB, String spmC, String spmD, String controlName, Map<String, String> properties) {
        String finalPage = decidePageName(pageName);
        final UTHitBuilders.UTHitBuilder builder;
        // An empty resolved page name logs the stack of a new exception, which records the calling
        // code, then sends the click without a page.
        if (!StringUtil.isEmpty(finalPage)) {
            builder = new UTHitBuilders.UTControlHitBuilder(finalPage, controlName);
        } else {
            Logger.w(TAG, "find empty page in click action:" + stackTraceToString(new RuntimeException()));
            builder = new UTHitBuilders.UTControlHitBuilder(controlName);
        }

        // A fresh map keeps null properties from reaching the builder as null.
        HashMap<String, String> propertiesParam = new HashMap<>();
        if(properties != null) {
            propertiesParam.putAll(SpmHelper.getValid(properties));
        }
        builder.setProperties(propertiesParam);

        TrackerHolder.getInstance().getTracker().send(builder.build());
    }

    @Override
    public void updatePageName(Object page, String pageName) {
        TrackerHolder.getInstance().getTracker().updatePageName(page, pageName);
    }

    @Override
    public void updatePageProperties(Object page, Map<String, String> properties) {
        // Null properties return early, so neither the tracker nor StatGlobalInfo changes.
        if (properties == null) {
            Logger.w(TAG, "properties is null when updatePageProperties");
            return;
        }
        Map<String, String> validMap = SpmHelper.getValid(properties);
        //1. update to tracker
        Map<String, String> old = TrackerHolder.getInstance().getTracker().getPageProperties(page);
        // The tracker's existing map for the page is updated in place, so new keys override old
        // ones with the same name while the rest are kept.
        if(old != null) {
            old.putAll(validMap);
            TrackerHolder.getInstance().getTracker().updatePageProperties(page, old);
        } else {
            TrackerHolder.getInstance().getTracker().updatePageProperties(page, validMap);
        }

        //2. update to stat global info
        StatGlobalInfo.getInstance().addCurrentPageProperties(validMap);
    }
}
