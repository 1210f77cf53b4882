/*
 * Configures and starts the WindVane hybrid web container and the UC web core through one shared,
 * lazily created instance. Callers first chain setters that either store values on the instance or
 * pass delegates straight to static managers, then call setup. setup fills the shared WVAppParams
 * from GlobalConfig and the stored values, hands them to initInner to register services and
 * initialise the SDK, then loads plugins and an optional default URL matcher config. Stored values
 * are read during setup, so they must be set before it runs.
 */
package com.taobao.selvodor.webview;

import android.app.Application;
import android.content.Context;
import android.taobao.windvane.WindVaneSDK;
import android.taobao.windvane.config.EnvEnum;
import android.taobao.windvane.config.UCHASettings;
import android.taobao.windvane.config.WVAppParams;
import android.taobao.windvane.config.WVUrlMatchUtils;
import android.taobao.windvane.debug.WVDebug;
import android.taobao.windvane.extra.WVSchemeProcessor;
import android.taobao.windvane.extra.config.TBConfigManager;
import android.taobao.windvane.extra.jsbridge.TBJsApiManager;
import android.taobao.windvane.extra.jsbridge.TBUploadService;
import android.taobao.windvane.extra.uc.WVCoreSettings;
import android.taobao.windvane.jsbridge.WVJsbridgeService;
import android.taobao.windvane.jsbridge.api.WVAPI;
import android.taobao.windvane.jsbridge.api.WVCamera;
import android.taobao.windvane.monitor.WVMonitor;
import android.taobao.windvane.packageapp.WVPackageAppConfig;
import android.taobao.windvane.packageapp.WVPackageAppManager;
import android.taobao.windvane.packageapp.WVPackageAppService;
import android.taobao.windvane.urlintercept.WVURLInterceptService;
import android.taobao.windvane.urlintercept.WVURLIntercepterDefault;
import android.taobao.windvane.webview.CoreEventCallback;
import android.taobao.windvane.webview.WVSchemeInterceptService;
import android.text.TextUtils;

import com.briretec.client.monitor.AHMLog;
import com.briretec.client.monitor.AHMonitor;
import com.briretec.client.uitils.ThreadManager;
import com.briretec.client.webview.security.CustomWVJSAPIPageAuth;
import com.taobao.selvodor.GlobalConfig;
import com.taobao.zcache.ZCache;
import com.uc.alijkwebview.pha.PHAInitializer;
import com.uc.alijkwebview.taobao.adblock.ADBlockDelegateManager;
import com.uc.alijkwebview.taobao.adblock.IADBlockDelegate;
import com.uc.alijkwebview.taobao.utils.CustomUrlFilterManager;
import com.uc.alijkwebview.taobao.utils.IShareDelegate;
import com.uc.alijkwebview.taobao.utils.IUrlFilter;
import com.uc.alijkwebview.taobao.utils.IUrlRouterDelegate;
import com.uc.alijkwebview.taobao.utils.ShareDelegateManager;
import com.uc.alijkwebview.taobao.utils.UrlRouterManager;
import com.uc.alijkwebview.taobao.webview.jsbridge.JKPluginManager;
import com.uc.webview.export.extension.UCCore;
import com.uc.webview.export.extension.UCSettings;

import java.util.List;

/**
 * 功能说明: 缓存初始化信息
 */
public class AHWebViewInit {

    private static final String TAG = AHWebViewInit.class.getSimpleName();
    /**
     * Read once when the class loads and later passed to WindVaneSDK.openLog in setup.
     */
    private static final boolean OPEN_LOG = GlobalConfig.isDebug();
    private String mUCCoreReleaseKey;
    private String mUCCoreDebugKey;
    /**
     * Shared parameter object: setUCHASettings writes into it before setup, and setup fills the
     * remaining fields before passing it on.
     */
    private WVAppParams params = new WVAppParams();
    /**
     * Stays "AK" unless setAppTag is called before setup copies it into params.
     */
    private String mAppTag = "AK";
    /**
     * Defaults to false, so the package app manager is started only when a caller enables it.
     */
    private boolean mZcacheEnable;
    private String mDefaultUrlPatterns;
    private String mDefaultUrlRules;
    private String mDefaultApiGroup;
    /**
     * A null or empty list skips the delayed prefetch in initInner.
     */
    private List<String> mZcachePrefetchList;

    /**
     * Holder is initialised on first access, so the single instance is created lazily and only
     * once by the JVM class-loading rules.
     */
    public static AHWebViewInit getInstance() {
        return Holder.instance;
    }

    private AHWebViewInit() {
    }

    public static class Holder {

        static AHWebViewInit instance = new AHWebViewInit();

        private Holder() {
        }
    }

    public String getAppTag() {
        return mAppTag;
    }

    /**
     * The core event callback is installed before WindVaneSDK.init, so it is already in place when
     * init runs; the remaining registrations follow the SDK init.
     */
    public void initInner(Context context, WVAppParams params) {
        WVCoreSettings.getInstance().setCoreEventCallback(new CoreEventCallback() {
            @Override
            public void onCoreSwitch() {
                super.onCoreSwitch();
            }

            @Override
            public void onUCCorePrepared() {
                super.onUCCorePrepared();
                // Once the UC core is prepared, the media player service is turned off and shell
                // ad blocking is turned on as global UC settings.
                UCSettings.setGlobalBoolValue("enable_media_player_service", false);
                UCSettings.setGlobalBoolValue("enable_shell_adblock", true);
            }
        });
        WindVaneSDK.init(context, params);
        WVAPI.setup();
        WVMonitor.init();
        WVCamera.registerUploadService(TBUploadService.class);
        //注册调试服务
        WVDebug.init();
        WVSchemeInterceptService.registerWVURLintercepter(new WVSchemeProcessor());
        WVPackageAppService.registerWvPackageAppConfig(new WVPackageAppConfig());
        //添加参数，用于控制是否启动离线包服务，true为开启，false为关闭
        //阿里健康默认关闭
        if (mZcacheEnable) {
            // Runs only when setZcacheEnable(true) was called before setup.
            WVPackageAppManager.getInstance().init(context, true);
        }

        TBJsApiManager.initJsApi();
        TBConfigManager.getInstance().init(context);
        WVURLInterceptService.registerWVURLIntercepter(new WVURLIntercepterDefault());
        // Casts the application context to Application, which PHAInitializer requires.
        PHAInitializer.initialize((Application) context.getApplicationContext());

        //延迟预取 zcache 资源
        if (mZcachePrefetchList != null && mZcachePrefetchList.size() > 0) {
            ThreadManager.postDelayed(1, new Runnable() {
                @Override
                public void run() {
                    try {
                        ZCache.prefetch(mZcachePrefetchList);
                    } catch (Exception e) {
                        // Exceptions are logged to AHMonitor with their message instead of
                        // propagating out of the delayed task.
                        AHMonitor.log(new AHMLog("WINDVANE", "zcache", "prefetch", "exception").setInfo(e.getMessage()));
                    }
                }
            }, 3000);
        }
    }

    /**
     * Order matters: page auth and global flags are set first, params are filled next, initInner
     * starts the SDK, and only then are plugins and URL matching configured.
     */
    public void setup(Context context) {
        WVJsbridgeService.registerJsBridgePagePreprocessors(new CustomWVJSAPIPageAuth());
        //设置windvane zType为3
        android.taobao.windvane.config.GlobalConfig.zType = "3";
        //设置 UCCore ForbidHomoDisabler
        UCCore.setForbidHomoDisabler(context, true);
        //打开调试日志
        WindVaneSDK.openLog(OPEN_LOG);
        //设置为线上环境 EnvEnum.ONLINE
        WindVaneSDK.setEnvMode(EnvEnum.ONLINE);
        //设置配置
        params.appKey = GlobalConfig.getAppKey();
        String sec = GlobalConfig.getAppKey();
        params.appTag = mAppTag;
        params.appVersion = GlobalConfig.getVersion();
        params.ttid = GlobalConfig.getTTID();
        // The UC key array built next holds the release key first and the debug key second; both
        // are null if setUCCoreKey was not called.
        params.useGlobalUrlConfig = true;
        //设置 UC 内核秘钥
        params.ucsdkappkeySec = new String[]{mUCCoreReleaseKey, mUCCoreDebugKey};

        // 初始化SDK
        initInner(context, params);

        // Runs after initInner, so plugins are registered on an already initialised SDK.
        JKPluginManager.initPlugins();
        //设置WVUrlMatchConfigService的默认Config
        if (!TextUtils.isEmpty(mDefaultUrlPatterns) && !TextUtils.isEmpty(mDefaultUrlRules) && !TextUtils.isEmpty(mDefaultApiGroup)) {
            // Reached only when all three strings are non-empty; if any one is missing, no default
            // matcher config is applied.
            WVUrlMatchUtils.getInstance().urlMatcherConfig(mDefaultUrlPatterns, mDefaultUrlRules, mDefaultApiGroup, false);
        }
    }


    /**
     * Handed to the static manager at once rather than stored, so it does not depend on setup;
     * returns this for chaining.
     */
    public AHWebViewInit setADBlockDelegate(IADBlockDelegate adBlockDelegate) {
        ADBlockDelegateManager.setADBlockDelegateManager(adBlockDelegate);
        return this;
    }

    /**
     * Takes effect only if called before setup, which copies the tag into params.
     */
    public AHWebViewInit setAppTag(String mAppTag) {
        this.mAppTag = mAppTag;
        return this;
    }

    /**
     * Forwarded at once to the static filter manager; returns this for chaining.
     */
    public AHWebViewInit setCustomUrlFilter(IUrlFilter urlFilter) {
        CustomUrlFilterManager.setCustomUrlFilter(urlFilter);
        return this;
    }

    /**
     * Forwarded at once to the static share manager; returns this for chaining.
     */
    public AHWebViewInit setShareDelegate(IShareDelegate shareDelegate) {
        ShareDelegateManager.setShareDelegate(shareDelegate);
        return this;
    }

    /**
     * 设置UCCore的秘钥
     *
     * @param appUCCoreReleaseKey 测试环境以及线上的秘钥
     * @param appUCCoreDebugKey   调试环境的秘钥
     */
    public AHWebViewInit setUCCoreKey(String appUCCoreReleaseKey, String appUCCoreDebugKey) {
        // Stored only; setup later places them into params.ucsdkappkeySec, so calling this after
        // setup has no effect on that call.
        this.mUCCoreReleaseKey = appUCCoreReleaseKey;
        this.mUCCoreDebugKey = appUCCoreDebugKey;
        return this;
    }

    public AHWebViewInit setUCHASettings(UCHASettings ucHASettings) {
        // Written straight into the shared params that setup passes to initInner.
        params.ucHASettings = ucHASettings;
        return this;
    }

    public AHWebViewInit setUrlMatcherConfig(String defaultUrlPatterns, String defaultUrlRules, String defaultApiGroup) {
        // All three must be non-empty for setup to apply them.
        mDefaultUrlPatterns = defaultUrlPatterns;
        mDefaultUrlRules = defaultUrlRules;
        mDefaultApiGroup = defaultApiGroup;
        return this;
    }

    public AHWebViewInit setUrlRouter(IUrlRouterDelegate urlRouterDelegate) {
        // Forwarded at once to the static router manager; returns this for chaining.
        UrlRouterManager.setUrlRouterDelegate(urlRouterDelegate);
        return this;
    }

    public AHWebViewInit setZcacheEnable(boolean zcacheEnable) {
        // Checked inside initInner, so it must be set before setup.
        this.mZcacheEnable = zcacheEnable;
        return this;
    }

    public AHWebViewInit setZcachePrefetchList(List<String> zcachePrefetchList) {
        // Read both when initInner decides whether to schedule a prefetch and again when the
        // delayed task runs.
        mZcachePrefetchList = zcachePrefetchList;
        return this;
    }
}
