/*
 * Groups the static start-up steps that wire the app's shared services: storage and provider
 * registration, trace logging, crash reporting, user tracking, security guard, the network request
 * library and the mobile platform framework. Each method takes the Application and runs on its
 * own; the caller sets the order. Several steps read values from AppConfig at the moment they run,
 * so the tracking step records whatever environment AppConfig holds then. Tracking also installs a
 * listener that keeps the last page name and spm-url in AicUTHelper.
 */
package com.briretec.inspect.boot;

import android.app.Application;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import anet.channel.util.ALog;

import com.alibaba.analytics.core.SimpleVariables;
import com.alibaba.analytics.core.sync.UploadMgr;
import com.alibaba.wireless.security.aopsdk.replace.android.util.DisplayMetrics;
import com.alibaba.wireless.security.open.SecException;
import com.alibaba.wireless.security.open.SecurityGuardManager;
import com.briretec.boottask.BootLogger;
import com.briretec.client.ahstorage.AHBaseStorage;
import com.briretec.client.config.AHProviderContainer;
import com.briretec.client.config.provider.IRouterProvider;
import com.briretec.client.crashreporter.CrashReporterManager;
import com.briretec.client.monitor.AHMonitor;
import com.briretec.client.tracelog.TraceLogUtil;
import com.briretec.client.uitils.ThreadManager;
import com.briretec.client.usertrack.AHUserTrack;
import com.briretec.debug_tools.tools.DeveloperManager;
import com.briretec.inspect.mtop.AicMtopLog;
import com.briretec.inspect.mtop.MtopUTStatsImpl;
import com.briretec.inspect.route.AHRouterProvider;
import com.briretec.inspect.runtime.IRuntimeService;
import com.briretec.inspect.runtime.RuntimeServiceImpl;
import com.briretec.inspect.runtime.RuntimeSettings;
import com.briretec.inspect.utils.EnvUtils;
import com.selvodor.UIConfigFactory;
import com.taobao.selvodor.GlobalConfig;
import com.taobao.diandian.util.AHLog;
import com.taobao.mobile.dipei.util.AicUTHelper;
import com.taobao.mobile.dipei.util.Constants;
import com.uc.mtop.MtopHelper;
import com.uc.platform.base.MobilePlatform;
import com.uc.platform.base.service.apkinfo.IApkInfoService;
import com.uc.platform.base.service.encrypt.ISecurityGuardService;
import com.uc.platform.base.service.stat.IStatService;
import com.uc.platform.base.service.stat.StatMapBuilder;
import com.uc.tinker.upgrade.util.SharedPreferencesUtil;
import com.uc.util.base.assistant.ExceptionHandler;
import com.ut.mini.IUTApplication;
import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;
import com.ut.mini.UTTracker;
import com.ut.mini.core.sign.IUTRequestAuthentication;
import com.ut.mini.core.sign.UTSecuritySDKRequestAuthentication;
import com.ut.mini.crashhandler.IUTCrashCaughtListner;
import com.ut.mini.extend.UTExtendSwitch;
import com.ut.mini.extend.WindvaneExtend;
import com.ut.mini.internal.UTOriginalCustomHitBuilder;
import com.ut.mini.module.trackerlistener.UTTrackerListener;
import com.ut.mini.module.trackerlistener.UTTrackerListenerMgr;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import mtopsdk.common.util.TBSdkLog;
import mtopsdk.mtop.global.MtopConfig;
import mtopsdk.mtop.global.SwitchConfig;
import lombok.SneakyThrows;

public class BaseInit {
    private static final String TAG = "BaseInit";

    @SneakyThrows
    public static void initAHhBase(Application application) {
        AHBaseStorage.getInstance().init(application);
        AHProviderContainer.getInstance().register(IRuntimeService.class, new RuntimeServiceImpl());
        AHProviderContainer.getInstance().register(IRouterProvider.class, new AHRouterProvider());
        UIConfigFactory.getInstance().mDefaultIconFontPath = "font/ah_aic_iconfont.ttf";

        Constants.screen_density = application.getResources().getDisplayMetrics().density;
        Constants.screen_width = DisplayMetrics.getwidthPixels(application.getResources().getDisplayMetrics());
        Constants.screen_height = DisplayMetrics.getheightPixels(application.getResources().getDisplayMetrics());
    }

    public static void initTraceLog(Application application) {
        // The main process starts the monitor; other processes only start the upload manager, 10
        // seconds later on the thread manager.
        if (RuntimeSettings.sIsMainProcess) {
            AHMonitor.init(application, GlobalConfig.isDebug());
        } else {
            ThreadManager.postDelayed(2, new Runnable() {
                @Override
                public void run() {
                    UploadMgr.getInstance().start();
                }
            }, 10000);
        }

        // The same four keys that initUT sets as global tracker properties are passed to
        // resetCommonArgsKeys.
        HashSet<String> ignoreCommonFields = new HashSet<>();
        ignoreCommonFields.add("biz_env");
        ignoreCommonFields.add("build_seq");
        ignoreCommonFields.add("sub_v");
        ignoreCommonFields.add("patch_v");
        TraceLogUtil.resetCommonArgsKeys(ignoreCommonFields);
    }

    /**
     * AppConfig.getTtid also fills GlobalConfig.sTTID here if it is still empty.
     */
    public static void initCrashSdk(Application application) {
        CrashReporterManager.init(application, GlobalConfig.getAppKey(), AppConfig.getTtid(), AppConfig.getAppVersion());
    }

    /**
     * OAID is switched off before the tracker is initialised, then global properties and a page
     * listener are added. The version callback reads versionName from the package manager and
     * returns an empty string if the package is not found.
     */
    public static void initUT(final Application application) {
        UTExtendSwitch.setOaidEnable(false);
        AHUserTrack.getInstance().init(application, "a2jk0e", new HashMap<String, String>(), new IUTApplication() {
            @Override
            public String getUTAppVersion() {
                String versionName = "";
                PackageManager packageManager = application.getPackageManager();
                try {
                    versionName = packageManager.getPackageInfo(application.getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                return versionName;
            }

            @Override
            public String getUTChannel() {
                return "default";
            }

            @Override
            public boolean isUTLogEnable() {
                return true;
            }

            @Override
            public IUTCrashCaughtListner getUTCrashCraughtListener() {
                return null;
            }

            @Override
            public boolean isUTCrashHandlerDisable() {
                return true;
            }

            @Override
            public boolean isAliyunOsSystem() {
                return false;
            }

            @Override
            public IUTRequestAuthentication getUTRequestAuthInstance() {
                return new UTSecuritySDKRequestAuthentication(GlobalConfig.getAppKey());
            }
        });
        SimpleVariables.getInstance().initOaidSimple();

        UTAnalytics.setDisableWindvane(false);
        WindvaneExtend.registerWindvane(false);
        // biz_env, build_seq and sub_v become global properties of the default tracker; biz_env
        // takes AppConfig's value at this moment, and a later changeBizEnv does not update it.
        UTAnalytics.getInstance().getDefaultTracker().setGlobalProperty("biz_env",
                AppConfig.getBizEnv());
        UTAnalytics.getInstance().getDefaultTracker().setGlobalProperty("build_seq",
                AppConfig.getBuildSequence());
        UTAnalytics.getInstance().getDefaultTracker().setGlobalProperty("sub_v",
                AppConfig.getSubVersion());

        // patch_v is set only when a non-empty effective patch version is stored.
        String patchVersion = SharedPreferencesUtil.getStringValue("tinkerpatch_effective_version", "");
        if (!TextUtils.isEmpty(patchVersion)) {
            UTAnalytics.getInstance().getDefaultTracker().setGlobalProperty("patch_v",
                    patchVersion);
        }

        UTTrackerListenerMgr.getInstance().registerListener(new UTTrackerListener() {
            @Override
            public void pageAppear(UTTracker uTTracker, Object o, String pageName,
                                   boolean aIsDonotSkipFlag) {
                AHLog.Logd("UTTrackerListener", "pageAppear:" + o.getClass().getSimpleName() + (" aIsDonotSkipFlag:" + aIsDonotSkipFlag));
                // Empty page names keep the previous lastPageName, while spmUrl is cleared on
                // every page appearance, so a value stored by updateNextPageProperties lasts only
                // until the next page appears.
                if (!TextUtils.isEmpty(pageName)) {
                    AicUTHelper.lastPageName = pageName;
                }
                AicUTHelper.spmUrl = null;
            }

            @Override
            public void pageDisAppear(UTTracker uTTracker, Object o) {
                AHLog.Logd("UTTrackerListener", "pageDisAppear:" + o.getClass().getSimpleName());
            }

            @Override
            public void updatePageName(UTTracker uTTracker, Object o, String pageName) {
                AHLog.Logd("UTTrackerListener", "updatePageName:" + o.getClass().getSimpleName() + (" aPageName:" + pageName));
                if (!TextUtils.isEmpty(pageName)) {
                    AicUTHelper.lastPageName = pageName;
                }
            }

            @Override
            public void updateNextPageProperties(UTTracker uTTracker, Map<String, String> map) {
                AHLog.Logd("UTTrackerListener", "updateNextPageProperties:" + map.toString());
                // Stores the spm-url entry, null when the map has none.
                AicUTHelper.spmUrl = map.get("spm-url");
            }

            @Override
            public void send(UTTracker uTTracker, Map<String, String> map) {
                AHLog.Logd("UTTrackerListener", "send:" + map.toString());
            }

            @Override
            public String trackerListenerName() {
                return "aic_custom";
            }
        });

        if (!GlobalConfig.isDebug()) {
            TextUtils.equals(AppConfig.getBizEnv(), "release");
        }
    }

    /**
     * Only the result is logged; a SecException is printed and logged, not rethrown, so start-up
     * continues.
     */
    public static void initSecurityGuard(Application application) {
        try {
            boolean lRet = SecurityGuardManager.getInitializer().initialize(application);
            BootLogger.i(TAG, "initSecurityGuard initResult: " + lRet);
        } catch (SecException e) {
            e.printStackTrace();
            BootLogger.i(TAG, "initSecurityGuard exception: " + e.toString());
        }
    }

    public static void initMtop(Application application) {
        final String appVersion = AppConfig.getAppVersion();
        final String buildNo = AppConfig.getBuildSequence();
        // The version passed to the request library is appVersion_buildNo; 1.2.0 with build 345
        // gives 1.2.0_345.
        String version = appVersion + "_" + buildNo;
        String ttid = AppConfig.getTtid();
        MtopHelper.init(application, version, ttid);
        // Release builds turn logging off and route SDK logs through AicMtopLog; debug builds send
        // them to logcat.
        if (!GlobalConfig.isDebug()) {
            ALog.setPrintLog(false);
            GlobalConfig.LOG_ENABLED = false;
            MtopConfig.logAdapterImpl = new AicMtopLog();
            TBSdkLog.setLogAdapter(MtopConfig.logAdapterImpl);
        } else {
            MtopHelper.enableLogcat();
        }
        // In the pre environment, both the request library's environment mode and
        // GlobalConfig.APP_ENVIRONMENT switch to preview.
        if (EnvUtils.isPreEnv()) {
            MtopHelper.switchEnvMode(application, true);
            GlobalConfig.APP_ENVIRONMENT = GlobalConfig.AppEnvironment.PREVIEW;
        }
        MtopHelper.getInnerInstance().registerTtid(ttid);
        MtopHelper.getInnerInstance().getMtopConfig().uploadStats = new MtopUTStatsImpl();

        // 配置特定错误码的提示语
        Map<String, String> errorMappingMsg = SwitchConfig.errorMappingMsgMap;
        // The entries go into a shared static map, replacing any earlier text for these keys; all
        // three codes get the same busy-server message.
        errorMappingMsg.put("FLOW_LIMIT_ERROR_MAPPING", "当前访问的用户较多，响应略有延迟。请您稍候再试");
        errorMappingMsg.put("ANDROID_SYS_API_FLOW_LIMIT_LOCKED", "当前访问的用户较多，响应略有延迟。请您稍候再试");
        errorMappingMsg.put("ANDROID_SYS_API_41X_ANTI_ATTACK", "当前访问的用户较多，响应略有延迟。请您稍候再试");
    }

    public static void initFramework(Application application) {
        // Collects the stat, apk info and security guard services on one builder;
        // MobilePlatform.init runs only after all three are set.
        MobilePlatform.Builder builder = new MobilePlatform.Builder(application);

        builder.statService(new IStatService() {
            @Override
            public void statEvent(String featureId, String pageId, String category, String action,
                                  boolean interval, @Nullable StatMapBuilder statMapBuilder) {
                StatMapBuilder builder;
                // A null map builder from the caller is replaced with a fresh one, so ev_ct and
                // ev_sub can always be added.
                if (statMapBuilder == null) {
                    builder = StatMapBuilder.newInstance();
                } else {
                    builder = statMapBuilder;
                }

                builder.put("ev_ct", pageId);
                builder.put("ev_sub", category);

                // Integer.valueOf turns featureId into the event id and throws
                // NumberFormatException on non-numeric text, outside the try block; failures from
                // send go to processSilentException instead of propagating.
                UTHitBuilders.UTHitBuilder utHitBuilder = new UTOriginalCustomHitBuilder("",
                        Integer.valueOf(featureId), action, "", "", builder.build());
                try {
                    UTAnalytics.getInstance().getDefaultTracker()
                            .send(utHitBuilder.build());
                } catch (Throwable t) {
                    ExceptionHandler.processSilentException(t);
                }
            }
        });

        builder.apkInfoService(new IApkInfoService() {
            @Override
            public String getAppVersionName() {
                return GlobalConfig.getVersion();
            }

            @Override
            public String getAppPrd() {
                return "briretec";
            }

            @Override
            public String getAppPfid() {
                return "10000";
            }

            @Override
            public String getAppBuildSequence() {
                return GlobalConfig.getBuildSequence();
            }

            @Override
            public String getAppSubversion() {
                return GlobalConfig.getAppSubversion();
            }
        });

        // The security guard is initialised here too, with a SecException only printed, before the
        // service that supplies the secure number is registered.
        try {
            SecurityGuardManager.getInitializer().initialize(application);
        } catch (SecException e) {
            e.printStackTrace();
        }
        builder.securityGuardService(new ISecurityGuardService() {
            @Override
            public String getSecureNo() {
                // Returns one of two fixed numbers depending on the developer tool's debug flag.
                return DeveloperManager.getInstance().isDebugSecureNo() ? "13401" : "13400";
            }
        });

        MobilePlatform.init(builder.build());
    }


}
