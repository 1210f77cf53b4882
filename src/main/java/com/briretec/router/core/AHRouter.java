package com.briretec.router.core;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.android.arouter.launcher.ARouter;
import com.briretec.router.core.util.MainHandler;
import com.briretec.router.core.util.RouteMonitor;
import com.taobao.selvodor.GlobalConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Router对外核心入口
 */
public class AHRouter {
    public static final String TAG = "AHRouter";

    /**
     * Volatile so hasInit() and open() on any thread see the flag set at the end of init() without
     * taking the class lock.
     */
    private static volatile boolean sHasInit = false;

    /**
     * Only the latest open() made before init is kept, and each such call overwrites the previous
     * one. init() replays it once.
     */
    private static AHUri sAHUriBeforeInit;
    private static IntentConfig sIntentConfigBeforeInit;

    private AHRouter() {
        throw new UnsupportedOperationException("cannot be instantiated!");
    }

    /**
     * 添加拦截器
     * @param interceptor {@link IRouteInterceptor}
     */
    public static void addRouteInterceptor(IRouteInterceptor interceptor) {
        AHRouterInternal.addRouterInterceptor(interceptor);
    }

    /**
     * 添加监听器
     * @param observer {@link IRouteLifecycleObserver}
     */
    public static void addRouterLifecycleObserver(IRouteLifecycleObserver observer) {
        AHRouterInternal.addRouterLifecycleObserver(observer);
    }

    /**
     * 获取当前APP的支持scheme
     * @return scheme
     */
    public static String getAppScheme() {
        return AHRouterInternal.getAppScheme();
    }

    /**
     * 是否初始化
     * @return true初始化完成
     */
    public static boolean hasInit() {
        return sHasInit;
    }

    /**
     * 初始化
     * @param config 配置类 {@link IRouteConfig}
     */
    public static synchronized void init(@NonNull IRouteConfig config) {
        init(config, GlobalConfig.isDebug());
    }

    /**
     * 统一路由入口
     * @param context context
     * @param url 目标url
     * @return {@link RouteResult}
     */
    @NonNull
    public static RouteResult open(Context context, String url) {
        return open(context, url, null, null);
    }

    /**
     * 打开分享页面
     * @param params 参数
     * @return {@link RouteResult}
     */
    public static RouteResult openSharePage(Context context, Map<String, String> params) {
        if (params == null) {
            params = new HashMap<>();
        }
        // "opaque" is written into the caller's map, or into a new one when null. It replaces any
        // "opaque" value the caller gave.
        params.put("opaque", "0");
        return AHRouter.open(GlobalConfig.getApplication(), "/flutter/shareDialogPage", params);
    }

    /**
     * 移除拦截器
     * @param interceptor {@link IRouteInterceptor}
     */
    public static void removeRouteInterceptor(IRouteInterceptor interceptor) {
        AHRouterInternal.removeRouterInterceptor(interceptor);
    }

    /**
     * 移除对象
     * @param observer {@link IRouteLifecycleObserver}
     */
    public static void removeRouterLifecycleObserver(IRouteLifecycleObserver observer) {
        AHRouterInternal.removeRouterLifecycleObserver(observer);
    }

    /**
     * 统一路由入口
     * @param context context
     * @param url 目标url
     * @param config {@link IntentConfig}
     * @return {@link RouteResult}
     */
    @NonNull
    public static RouteResult open(Context context, String url, @Nullable IntentConfig config) {
        return open(context, url, null, config);
    }

    /**
     * 初始化
     * @param config 配置类 {@link IRouteConfig}
     * @param debug true debug模式
     */
    public static synchronized void init(@NonNull IRouteConfig config, boolean debug) {
        // Later init calls are ignored, even with a different config or debug value.
        if (sHasInit) {
            return;
        }

        // Debug and log switches are turned on before ARouter.init so they apply to that
        // initialisation.
        if (debug) {
            // 打开调试开关
            ARouter.openDebug();
            // 打开调试日志
            ARouter.openLog();
        }

        ARouter.init(GlobalConfig.getApplication());

        AHRouterInternal.init(config);

        // Set only after both ARouter and AHRouterInternal are initialised, so open() never
        // reaches AHRouterInternal without a processor.
        sHasInit = true;

        if (sAHUriBeforeInit != null) {
            // The replay is posted through MainHandler, so it runs after init() returns and
            // outside its lock. Its result is not used.
            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    open(GlobalConfig.getApplication(), sAHUriBeforeInit, sIntentConfigBeforeInit);
                }
            });
        }
    }
    /**
     * 统一路由入口
     * @param context context
     * @param url 目标url
     * @param params 参数
     * @return {@link RouteResult}
     */
    @NonNull
    public static RouteResult open(Context context, String url, @Nullable Map<String, String> params) {
        return open(context, url, params, null);
    }

    /**
     * 统一路由入口
     * @param context context
     * @param url 目标url
     * @param params 参数
     * @param config {@link IntentConfig}
     * @return {@link RouteResult}
     */
    @NonNull
    public static RouteResult open(Context context, String url, @Nullable Map<String, String> params,
                                   @Nullable IntentConfig config) {
        RouteMonitor.log("open", "start", url, "params: " + params);

        // A null or empty url fails here, before AHUri.parse, which needs a non-null string.
        if (TextUtils.isEmpty(url)) {
            return RouteResult.fail("uri is empty!");
        }

        AHUri uri = AHUri.parse(url);
        // Entries in params replace query parameters with the same key from the url.
        if (params != null) {
            uri.addQueryParameters(params);
        }

        return open(context, uri,config);
    }

    /**
     * 统一路由入口
     * @param context context
     * @param uri 目标uri
     * @param config {@link IntentConfig}
     * @return {@link RouteResult}
     */
    @NonNull
    public static RouteResult open(Context context, @NonNull AHUri uri,
                                   @Nullable IntentConfig config) {
        // Before init the request fails, and it is stored for the replay in init().
        if (!sHasInit) {
            sAHUriBeforeInit = uri;
            sIntentConfigBeforeInit = config;

            String msg = "Please call AHRouter.init() first!";
            RouteMonitor.log("open", "start", uri.getOriginUrl(), msg);
            return RouteResult.fail(msg);
        }

        return AHRouterInternal.open(context, uri,config);
    }
}
