/*
 * Singleton entry point that app code calls for user-track statistics; it forwards nearly every
 * call to a UTStatAgentImpl held as a StatAgent. init configures the UT SDK, turns off its
 * automatic page tracking and may register an activity lifecycle listener, while setTracker binds
 * the tracker that the agent sends through. Page calls pass the current Activity from
 * StatGlobalInfo as the page object, and pageShow chains a hide of the old page with an enabled
 * appear of the new one. Control clicks can send their hit from a background task, and may stage
 * the click's spm as the next page's spm-url.
 */
package com.uc.base.usertrack;

import android.app.Application;

import androidx.annotation.Nullable;

import com.uc.base.usertrack.listener.PageLifeCycleListener;
import com.uc.base.usertrack.model.StatGlobalInfo;
import com.uc.base.usertrack.model.UTStatControl;
import com.uc.base.usertrack.viewtracker.UTDataProvider;
import com.uc.base.usertrack.viewtracker.UTTrackerManager;
import com.uc.base.usertrack.viewtracker.pageview.PageViewIgnoreType;
import com.uc.base.usertrack.viewtracker.pageview.UtStatPageInfo;
import com.uc.common.util.concurrent.ThreadManager;
import com.uc.common.util.lang.AssertUtil;
import com.uc.common.util.log.Logger;
import com.uc.common.util.text.StringUtil;
import com.ut.mini.IUTApplication;
import com.ut.mini.UTAnalytics;
import com.ut.mini.extend.UTExtendSwitch;
import com.ut.mini.internal.UTTeamWork;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * desc:基于阿里ut统计封装的业务层统计代理
 * </p>
 */
public class UTStatHelper {
    private static final String TAG = "UTStatHelper";

    /**
     * Event ids for videoPlay and videoStop, which send them through customEvent.
     */
    public static final int EVENT_ID_VIDEO_PLAY = 12002;
    public static final int EVENT_ID_VIDEO_STOP = 12003;

    private StatAgent mStatAgent = new UTStatAgentImpl();
    /**
     * Registered with the Application in init, and only when the data provider allows it.
     */
    private ActivityLifeCycleListener mActivityLifeCycleListener = new ActivityLifeCycleListener();
    /**
     * Holds the singleton; the JVM creates it when Holder is first initialized, which makes
     * getInstance lazy without explicit locking.
     */
    public static class Holder {
        private static UTStatHelper sInstance = new UTStatHelper();

        private Holder() {}
    }

    public static UTStatHelper getInstance() {
        return Holder.sInstance;
    }

    /**
     * 绑定tracker 实现
     * @param tracker tracker 实现
     */
    public void setTracker(ITracker tracker) {
        TrackerHolder.getInstance().setTracker(tracker);
    }

    /**
     * 统计全局属性配置
     *
     * @param globalInfo
     */
    public void updateGlobalProperties(Map<String, String> globalInfo) {
        // Each entry is set on the tracker one by one; a null map sets nothing.
        if (globalInfo != null) {
            for (Map.Entry<String, String> entry : globalInfo.entrySet()) {
                TrackerHolder.getInstance().getTracker().setGlobalProperty(entry.getKey(), entry.getValue());
            }
        }
    }

    public void removeGlobalProperty(String key) {
        TrackerHolder.getInstance().getTracker().removeGlobalProperty(key);
    }

    /**
     * 更新会话属性
     * @param properties
     */
    public void updateSessionProperties(Map<String, String> properties) {
        if (properties != null) {
            UTAnalytics.getInstance().updateSessionProperties(properties);
        }
    }

    /**
     * 统计模块初始化
     *
     */
    public void init(Application app, Map<String,String> globalInfo, IUTApplication utApp, UTDataProvider dataProvider) {
        // The UT extensions, Windvane and automatic page and 1010 tracking are switched off before
        // the application is bound, so page views come from the explicit calls in this class
        // rather than from UT's own tracking.
        UTExtendSwitch.bJTrackExtend = false;
        UTExtendSwitch.bTlogExtend = false;
        UTExtendSwitch.bWindvaneExtend = false;
        UTTrackerManager.setUtDataProvider(dataProvider);
        UTAnalytics.setDisableWindvane(true);
        //close auto track
        UTAnalytics.getInstance().turnOffAutoPageTrack();
        UTTeamWork.getInstance().closeAuto1010Track();
        UTAnalytics.getInstance().setAppApplicationInstance(app, utApp);
        updateGlobalProperties(globalInfo);
        // A null data provider always registers the lifecycle listener; otherwise the provider's
        // needRegisterActivityLifecycle decides.
        if (dataProvider == null || dataProvider.needRegisterActivityLifecycle()) {
            Logger.d(TAG, "in main process, register activity listener");
            app.registerActivityLifecycleCallbacks(mActivityLifeCycleListener);
        }
        Logger.d(TAG, "ut init finish");
    }

    /**
     * 注册页面生命周期监听
     * @param listener 页面生命周期监听
     */
    public void registerPageLifeCycleListener(PageLifeCycleListener listener) {
        StatGlobalInfo.getInstance().setPageLifeCycleListener(listener);
    }

    /**
     * 统计更新当前页面的property
     * 只更新属性,不更新当前页面的pageinfo
     * @param properties
     */

    public void updatePageProperties(Map<String, String> properties) {
        Object currentPage = getCurrentPage();
        mStatAgent.updatePageProperties(currentPage, properties);
    }

    /**
     * 更新当前页面的名称
     * @param pageName
     */
    public void updatePageName(String pageName) {
        Object currentPage = getCurrentPage();
        mStatAgent.updatePageName(currentPage, pageName);
    }

    /**
     * 当页面显示的时候调用，如果想自定义页面属性，则直接在调用前 设置 StatGlobalInfo 页面属性即可。
     * @param pageInfo 页面信息
     * @param properties
     */

    public void pageShow(UtStatPageInfo pageInfo, Map<String, String> properties) {
        // pageInfo must be non-null since its ignoreType is read first. IGNORE_ALL reports
        // nothing; otherwise the current page is hidden unless IGNORE_DISAPPEAR, then the new page
        // appears with enable set unless IGNORE_APPEAR.
        if(pageInfo.ignoreType == PageViewIgnoreType.IGNORE_ALL) {
            Logger.w(TAG, "ignore page view: ignore all");
            return;
        }

        if (pageInfo.ignoreType != PageViewIgnoreType.IGNORE_DISAPPEAR) {
            // Hiding first, with isHideOnly true, clears the current page so the enabled appear
            // below does not log the non-empty-page warning.
            Object currentPage = getCurrentPage();
            mStatAgent.pageDisappear(currentPage, true);
        }

        if (pageInfo.ignoreType != PageViewIgnoreType.IGNORE_APPEAR) {
            Object currentPage = getCurrentPage();
            mStatAgent.pageAppear(currentPage, pageInfo, properties, true);
        }
    }

    /**
     * 当页面显示的时候调用，如果想自定义页面属性，则直接在调用前 设置 StatGlobalInfo 页面属性即可。
     * @param pageInfo 页面信息
     * @param property
     */

    public void pageShow(UtStatPageInfo pageInfo, String... property) {
        // Varargs are read as key, value pairs; ("from", "home") becomes {from=home}.
        Map<String, String> map = valuesToMap(property);
        pageShow(pageInfo, map);
    }

    /**
     * 进入页面时调用，更新页面名称和属性
     * @param pageInfo 页面统计信息
     * @param properties 自定义页面属性
     * @param enable 是否设置为当前页面
     */
    public void enter(UtStatPageInfo pageInfo, Map<String, String> properties, boolean enable) {
        Object currentPage = getCurrentPage();
        mStatAgent.enter(currentPage, pageInfo, properties, enable);
    }

    /**
     * 当页面显示的时候调用，只统计页面出现
     */
    public void pageAppear() {
        Object currentPage = getCurrentPage();
        mStatAgent.pageAppear(currentPage);
    }

    /**
     * 当页面显示的时候调用，如果想自定义页面属性，则直接在调用前 设置 StatGlobalInfo 页面属性即可。
     * @param pageInfo 显示的页面统计信息
     * @param properties 自定义页面属性
     */

    public void pageAppear(UtStatPageInfo pageInfo, Map<String, String> properties) {
        Object currentPage = getCurrentPage();
        // enable is false, so the page is reported without becoming the current page and no
        // default next-page spm is staged.
        mStatAgent.pageAppear(currentPage,pageInfo, properties, false);
    }

    /**
     * 当页面显示的时候调用，如果想自定义页面属性，则直接在调用前 设置 StatGlobalInfo 页面属性即可。
     * @param info
     * @param properties 自定义页面属性
     */
    public void pageAppear(UtStatPageInfo info, Map<String,String> properties, boolean enable) {
        Object currentPage = getCurrentPage();
        mStatAgent.pageAppear(currentPage, info, properties, enable);
    }

    /**
     * 页面消失时上报，不清除当前页面信息
     */

    public void pageDisappear() {
        Object currentPage = getCurrentPage();
        mStatAgent.pageDisappear(currentPage, false);
    }

    /**
     * 页面不可见时，停止统计并且清除当前页面及其附加属性
     */
    public void pageHide() {
        Object currentPage = getCurrentPage();
        mStatAgent.pageDisappear(currentPage, true);
    }

    /**
     * 动态设置默认的页面名称
     * @param pageName
     */
    public void setDefaultPageName(String pageName) {
        // Null or empty values are ignored, keeping the previous default.
        if(StringUtil.isNotEmpty(pageName)) {
            SpmHelper.sDefaultPageName = pageName;
        }
    }

    /**
     * 动态设置默认的spmA
     * @param spma
     */
    public void setDefaultSPMA(String spma) {
        if(StringUtil.isNotEmpty(spma)) {
            SpmHelper.sDefaultSPMA = spma;
        }
    }

    /**
     * 动态设置默认的spmB
     * @param spmb
     */
    public void setDefaultSPMB(String spmb) {
        if(StringUtil.isNotEmpty(spmb)) {
            SpmHelper.sDefaultSPMB = spmb;
        }
    }

    /**
     * 在页面统计中使用，用于标记前面的页面
     * @param spmC
     * @param spmD
     */
    public void addNextPageSpm(String spmC, String spmD) {
        // A and B are passed as empty strings, leaving SpmHelper.getSpm to build the spm from C
        // and D.
        mStatAgent.addNextPageSpm("", "", spmC, spmD);
    }

    /**
     * 在页面统计中使用，用于标记前面的页面
     * @param spmA
     * @param spmB
     * @param spmC
     * @param spmD
     */
    public void addNextPageSpm(String spmA, String spmB, String spmC, String spmD) {
        mStatAgent.addNextPageSpm(spmA, spmB, spmC, spmD);
    }
    /**
     * 埋点统计
     * @param event
     * @param properties
     */
    public void custom(String event, Map<String, String> properties) {
        // An empty page name makes the agent fall back to the current page name, then the default.
        custom("", event, properties);
    }

    /**
     * 交互自定义事件统计（非页面埋点）
     * @param pageName
     * @param event
     * @param properties
     */
    public void custom(String pageName, String event, Map<String, String> properties) {
        mStatAgent.custom(pageName, event, properties);
    }

    /**
     * 展示统计
     * @param control
     * @param properties
     */
    public void exposure(UTStatControl control, Map<String, String> properties) {
        exposure(control.getPageName(), control.getSpmA(), control.getSpmB(), control.getSpmC(), control.getSpmD(), control.getControlName(), properties);
    }

    /**
     * 展示统计 注意统计埋点应在页面view的生命周期中
     * @param pageName  页面的名称如果传入 null 或者"" ，则会取当前的页面
     * @param spmA
     * @param spmB
     * @param spmC
     * @param spmD
     * @param controlName 自组件名
     * @param properties
     */
    public void exposure(String pageName, String spmA, String spmB, String spmC, String spmD, String controlName, Map<String, String> properties) {
        mStatAgent.exposure(pageName, spmA, spmB, spmC, spmD, controlName, properties);
    }

    /**
     * ut统计视频开始播放上报
     * @param pageName
     * @param controlName
     * @param spmC
     * @param spmD
     * @param properties
     */
    public void videoPlay(String pageName, String controlName, String spmC, String spmD, Map<String, String> properties) {
        // Sent through customEvent with event id 12002; controlName is passed as customEvent's
        // spmUrl and so becomes the hit's first argument.
        customEvent(pageName, EVENT_ID_VIDEO_PLAY, "", "", spmC, spmD, controlName, properties);
    }

    /**
     * ut统计视频停止播放上报
     * @param pageName
     * @param controlName
     * @param spmC
     * @param spmD
     * @param properties
     */
    public void videoStop(String pageName, String controlName, String spmC, String spmD, Map<String, String> properties) {
        customEvent(pageName, EVENT_ID_VIDEO_STOP, "", "", spmC, spmD, controlName,  properties);
    }

    //<editor-fold desc="内部使用方法，限使用">
    public Map<String, String> setSyncFlag(Map<String, String> args) {
        // A non-null map is changed in place and returned, so the caller's own map gains "_sls" =
        // "yes"; null yields a new map holding only that flag.
        Map<String, String> properties = args;
        if(properties == null) {
            properties = new HashMap<>();
        }
        properties.put("_sls", "yes");
        return properties;
    }
    /**
     * 统计控件点击统计(如果不是正常页面view的生命周期中，则建议每次都传入pageinfo)
     * @param pageName  页面的名称如果传入 null 或者"" ，则会取当前的页面
     * @param spmA
     * @param spmB
     * @param spmC
     * @param spmD
     * @param controlName 控件组件名
     * @param properties 控件属性
     * @param jumpNextPage 本次操作结果是否会跳入下一个页面
     * @param config 统计配置
     */
    private void statControl(String pageName, final String spmA, final String spmB, final String spmC, final String spmD, final String controlName, Map<String, String> properties, final boolean jumpNextPage, final UTStatControl.UTStatControlConfig config) {
        // When the config asks for sync, the hit is built and sent from a task posted to
        // ThreadManager with the sync flag added, while the next-page spm below is staged at once
        // on the calling thread, possibly before the posted hit is sent.
        if(config != null && config.mNeedSync) {
            ThreadManager.post(3, new Runnable() {
                @Override
                public void run() {
                    String pageNameTmp = pageName;
                    Map<String, String> syncProperties = setSyncFlag(properties);
                    mStatAgent.statControl(pageNameTmp, spmA, spmB, spmC, spmD, controlName, syncProperties);
                }
            });
        } else {
            mStatAgent.statControl(pageName, spmA, spmB, spmC, spmD, controlName, properties);
        }
        if(jumpNextPage) {
            addNextPageSpm(spmA, spmB, spmC, spmD);
        }
    }

    private void statControl(String pageName, final String spmA, final String spmB, final String spmC, final String spmD, final String controlName, Map<String, String> properties, final boolean jumpNextPage) {
        mStatAgent.statControl(pageName, spmA, spmB, spmC, spmD, controlName, properties);
        if(jumpNextPage) {
            addNextPageSpm(spmA, spmB, spmC, spmD);
        }
    }
    //</editor-fold>

    //<editor-fold desc="页面生命函数快捷访问方式">
    @Nullable
    private Object getCurrentPage() {
        // Null when StatGlobalInfo has no current activity, in which case the agent's page methods
        // log a warning and return.
        return StatGlobalInfo.getInstance().getCurrentActivity();

    }

    /**
     * 页面统计快捷使用方式
     * 页面消失时
     */
    public void pageDisappear(boolean isHideOnly) {
        Object currentPage = getCurrentPage();
        mStatAgent.pageDisappear(currentPage, isHideOnly);
    }
    //</editor-fold>

    //<editor-fold desc="控件统计快捷访问方式">

    /**
     * 控件点击统计快捷使用方式
     * @param control
     * @param property
     */
    public void statControl(UTStatControl control, String... property) {
        // Varargs become a map through valuesToMap before delegating to the map overload.
        Map<String, String> map = valuesToMap(property);
        statControl(control, map);
    }

    /**
     * 控件点击统计快捷使用方式
     * @param control
     * @param properties
     */
    public void statControl(UTStatControl control, Map<String, String> properties) {
        statControl(control.getPageName(), control.getSpmA(), control.getSpmB(), control.getSpmC(), control.getSpmD(), control.getControlName(), properties, control.isJumpNextPage(), control.getConfig());
    }

    /**
     * 统计控件点击快捷使用方式
     * @param pageName   页面的名称如果传入 null 或者"" ，则会取当前的页面
     * @param controlId 控件id
     * @param spmC 自定义的固定的模块C，一般按照一个模块上报一个
     * @param properties
     * @param jumpNextPage  本次操作结果是否会跳入下一个页面
     */
    public void statControl(String pageName, String controlId, String spmC, Map<String,String> properties, boolean jumpNextPage) {
        // Builds the control from the page name, control id and spmC; when jumpNextPage is set,
        // buildJumpNextPage is called before the control is reported, so its spm is staged for the
        // next page.
        UTStatControl statControl = UTStatControl.build(pageName, controlId, spmC);
        if(jumpNextPage) {
            statControl.buildJumpNextPage();
        }
        statControl(statControl, properties);
    }
    //</editor-fold>

    /**
     * 自定义广告事件统计，异常不向外抛出
     * @param pageName
     * @param eventId
     * @param arg1
     * @param arg2
     * @param arg3
     * @param properties
     */
    public void customAdver(String pageName, int eventId, String arg1, String arg2, String arg3, Map<String, String> properties) {
        // Any Throwable from the agent or tracker is swallowed, so ad reporting never fails the
        // caller.
        try {
            mStatAgent.customAdver(pageName, eventId, arg1, arg2, arg3, properties);
        } catch (Throwable e) {
        }
    }

    /**
     * Null args become an empty map, non-null args are passed as given, and the agent's
     * customAdver then filters them with getValid. Of the spm values only spmUrl reaches the
     * agent, as the first argument, with empty second and third arguments.
     */
    public void customEvent(String pageName, int eventId, String spmA, String spmB, String spmC, String spmD, String spmUrl, Map<String, String> args) {
        Map<String, String> validMap = new HashMap<>();
        if (args != null) {
            validMap = args;//should not check here
        }
        mStatAgent.customAdver(pageName, eventId, spmUrl, "", "", validMap);
    }

    private Map<String, String> valuesToMap(String... values) {
        Map<String, String> map = new HashMap<>();
        if(values == null || values.length == 0) {
            return map;
        }
        // An odd count fails the AssertUtil check; for pairs, ("a","1","b","2") gives {a=1, b=2},
        // and a repeated key keeps its last value.
        AssertUtil.mustOk(values.length % 2 == 0, "values must be in pair, key-value, please check the length, current is: " + values.length);
        for(int i = 0; i < values.length; i += 2) {
            map.put(values[i], values[i + 1]);
        }

        return map;
    }

    /**
     * 增加下一个页面附加属性
     * @param properties
     */
    public void addNextPageProperties(Map<String, String> properties) {
        // Staged properties wait until the next enter or full pageAppear, which merges them into
        // that page and clears them.
        mStatAgent.addNextPageProperties(properties);
    }

}
