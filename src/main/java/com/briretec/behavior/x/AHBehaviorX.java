/*
 * Installs behaviour tracking for the app. init registers a lifecycle listener that detects
 * foreground and background switches, attaches the app-in/out and page observers to
 * AppEventListener, and hands the page observer to AHUserTrackProvider. trackRequest then reports
 * network calls as custom user-track events, but only after init has run and when ConfigManager's
 * sampling allows it. Static lists let callers exclude activities from foreground counting and
 * store API names that getMtopBlackList returns.
 */
package com.briretec.behavior.x;

import android.app.Application;

import androidx.annotation.UiThread;

import com.briretec.behavior.x.bean.BehaviorBean;
import com.briretec.behavior.x.config.ConfigManager;
import com.briretec.behavior.x.event.AppEventListener;
import com.briretec.behavior.x.event.AppInOutObserver;
import com.briretec.behavior.x.event.PageEventObserver;
import com.briretec.client.usertrack.AHUserTrackProvider;
import com.briretec.client.usertrack.UserTrackHelper;
import com.taobao.diandian.util.AHLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AHBehaviorX {

    private static final String TAG = "AHBehaviorX";

    /**
     * The flag is volatile so that a trackRequest call on another thread sees the value set by
     * init on the UI thread.
     */
    private static volatile boolean init = false;

    private static PageEventObserver pageEventObserver = new PageEventObserver();
    private static AppInOutObserver appInOutObserver = new AppInOutObserver();
    private static AHBehaviorXActivityLifeCycleListener ahBehaviorXActivityLifeCycleListener = new AHBehaviorXActivityLifeCycleListener();

    /**
     * 接口黑名单
     */
    private static List<String> mtopBlackList = new ArrayList<String>();


    /**
     * 增加 BX 生命周期监听 Activity 黑名单
     */
    public static void addLifeCycleBlackList(String activityClassName) {
        ahBehaviorXActivityLifeCycleListener.addBlackList(activityClassName);
    }

    /**
     * 增加 BX 接口数据查询黑名单
     */
    public static void addMtopBlackList(String mtopApiName) {
        // The list is a plain ArrayList that getMtopBlackList returns directly, so every caller
        // shares and can modify this same list.
        mtopBlackList.add(mtopApiName);
    }

    public static List<String> getMtopBlackList() {
        return mtopBlackList;
    }

    @UiThread
    public static void init(Application application) {
        // A null application leaves init false, so trackRequest keeps returning false.
        if (application == null) {
            return;
        }

        application.registerActivityLifecycleCallbacks(ahBehaviorXActivityLifeCycleListener);
        initObservers();
        AHUserTrackProvider.getInstance().setUserBehaviorProvider(pageEventObserver);

        // The flag is set only after every registration, so trackRequest cannot report before the
        // observers are attached.
        init = true;
    }

    /**
     * 初始化AppEventListener的Observers
     */
    private static void initObservers() {
        AppEventListener.instance().addObserver(appInOutObserver);
        AppEventListener.instance().addObserver(pageEventObserver);
    }

    public static void setCurrentFlutterPage(String page) {
        AHLog.Logd(TAG, "setCurrentFlutterPage: " + page);
        appInOutObserver.setCurrentFlutterPage(page);
    }

    /**
     * 通信监控
     *
     * @param apiName         接口名称
     * @param duration        通信耗时
     * @param traceId         链路id
     * @param errorMsg        错误信息
     * @param requestParams   通信请求参数
     * @param serverErrorCode 后台返回错误码
     * @param extra           扩展属性
     */
    public static boolean trackRequest(String apiName, long duration, String traceId, String errorMsg, String requestParams, int serverErrorCode, Map<String, String> extra) {

        // Returns false without logging when tracking was never initialised or the sample rejects
        // this call. A true result means the event was handed to UserTrackHelper.
        if (!init) {
            return false;
        }

        // BX 总采样控制
        if (!ConfigManager.shouldCollect()) {
            return false;
        }

        AHLog.Loge(TAG, "url: " + apiName + ", duration: " + duration + ", traceId: " + traceId);
        AHLog.Logd(TAG, "errorMsg: " + errorMsg + ", requestParams: " + requestParams + ", responseCode: " + serverErrorCode);

        // 采样用的关键字段写死
        String sample_in = "alihospital_app.behavior.common.api";
        String scene = "tec";
        String page = "api";
        String selfName = "api";

        Map<String, String> propertiesMap = BehaviorBean.getBehaviorData(sample_in, scene, page, selfName,
                apiName, String.valueOf(duration), traceId, errorMsg, requestParams, String.valueOf(serverErrorCode));
        if (extra != null && extra.size() > 0) {
            // The extra entries are merged last, so a key that matches one built by
            // getBehaviorData replaces that value.
            propertiesMap.putAll(extra);
        }

        UserTrackHelper.custom("behavior", "api", null, null, propertiesMap);
        return true;
    }

}
