/*
 * Runs each navigation through a fixed pipeline. Registered interceptors get the first chance at
 * the uri, then lifecycle observers receive onRouteStart, then the processor built in init
 * produces the RouteResult, and finally observers receive onRouteFinish with that same result.
 * Interceptors and observers are kept in static lists, and additions, removals and iteration all
 * synchronize on the list itself. init must run before open, because open calls the processor that
 * init creates. A Throwable from any interceptor or observer is caught, shown as a debug toast and
 * logged, so a failing callback does not stop the route.
 */
package com.briretec.router.core;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.briretec.router.core.observer.MonitorRouteLifecycleObserver;
import com.briretec.router.core.processor.impl.RouteProcessor;
import com.briretec.router.core.util.RouteCheckUtil;
import com.briretec.router.core.util.RouteDebugToast;
import com.briretec.router.core.util.RouteLog;
import com.briretec.router.core.util.RouteMonitor;
import com.taobao.selvodor.GlobalConfig;

import java.util.ArrayList;
import java.util.List;

final class AHRouterInternal {
    private static final String TAG = "AHRouterInternal";

    private static IRouteConfig sRouteConfig;
    private static IRouteProcessor sRouterProcessor;

    /**
     * Interceptors are consulted in registration order, and the first one that returns true ends
     * routing.
     */
    private static final List<IRouteInterceptor> routerInterceptors = new ArrayList<>();
    /**
     * The static initializer puts a MonitorRouteLifecycleObserver here first, so it is notified
     * before any observer added later unless it is removed.
     */
    private static final List<IRouteLifecycleObserver> routerLifecycleObservers = new ArrayList<>();

    static {
        // 初始化路由监听对象
        routerLifecycleObservers.add(new MonitorRouteLifecycleObserver());
    }

    private AHRouterInternal() {
        throw new UnsupportedOperationException("cannot be instantiated!");
    }

    public static void addRouterInterceptor(IRouteInterceptor interceptor) {
        if (interceptor == null) {
            return;
        }
        // Instances that are already registered are skipped, so registering the same interceptor
        // twice still runs it only once per route.
        if (routerInterceptors.contains(interceptor)) {
            return;
        }
        synchronized (routerInterceptors) {
            routerInterceptors.add(interceptor);
        }
    }

    public static void addRouterLifecycleObserver(IRouteLifecycleObserver observer) {
        if (observer == null) {
            return;
        }
        if (routerLifecycleObservers.contains(observer)) {
            return;
        }

        synchronized (routerLifecycleObservers) {
            routerLifecycleObservers.add(observer);
        }
    }

    public static String getAppScheme() {
        if (sRouteConfig != null) {
            return sRouteConfig.getCoreSchemeOfCurrentApp();
        }

        return null;
    }

    /**
     * Returns true at the first interceptor that claims the uri. An interceptor that throws is
     * treated as not intercepting, and the loop moves on to the next one.
     */
    private static boolean handleIntercept(@NonNull Context context, @NonNull AHUri uri,
                                           @Nullable IntentConfig config) {
        synchronized (routerInterceptors) {
            for (IRouteInterceptor interceptor : routerInterceptors) {
                if (interceptor == null) {
                    continue;
                }

                try {
                    if (interceptor.intercept(context, uri,config)) {
                        String msg = uri.getFinalUrl() + " intercepted by "
                                + interceptor.getClass().getName();
                        RouteLog.i(TAG, msg);
                        RouteMonitor.log("intercept", "success", uri.getFinalUrl(), msg);

                        return true;
                    }
                } catch (Throwable e) {
                    RouteDebugToast.showLong(interceptor.getClass().getSimpleName()
                            + " running exception: \n\n" + e.getMessage());

                    String msg = uri.getFinalUrl() + " intercept error: " + e.getMessage();
                    RouteLog.e(TAG, msg);
                    RouteMonitor.log("intercept", "error", uri.getFinalUrl(), msg);
                }
            }
        }

        return false;
    }

    /**
     * Replaces both the config and the processor on each call. AHRouter calls this behind its
     * sHasInit guard, so in normal use it runs once.
     */
    public static void init(@NonNull IRouteConfig config) {
        sRouteConfig = config;
        sRouterProcessor = new RouteProcessor(config);
    }

    private static void onRouterFinish(@NonNull Context context, @NonNull AHUri uri,
                                       @NonNull RouteResult result) {
        synchronized (routerLifecycleObservers) {
            for (IRouteLifecycleObserver observer : routerLifecycleObservers) {
                if (observer == null) {
                    continue;
                }

                try {
                    observer.onRouteFinish(context, uri, result);
                } catch (Throwable e) {
                    RouteDebugToast.showLong(observer.getClass().getSimpleName()
                            + " running exception: \n\n" + e.getMessage());

                    String msg = uri.getFinalUrl() + " onRouterFinish error: " + e.getMessage();
                    RouteLog.e(TAG, msg);
                    RouteMonitor.log("onRouterFinish", "error", uri.getFinalUrl(), msg);
                }
            }
        }
    }

    private static void onRouterStart(@NonNull Context context, @NonNull AHUri uri) {
        synchronized (routerLifecycleObservers) {
            for (IRouteLifecycleObserver observer : routerLifecycleObservers) {
                if (observer == null) {
                    continue;
                }

                try {
                    observer.onRouteStart(context, uri);
                } catch (Throwable e) {
                    RouteDebugToast.showLong(observer.getClass().getSimpleName()
                            + " running exception: \n\n" + e.getMessage());

                    String msg = uri.getFinalUrl() + " onRouterStart error: " + e.getMessage();
                    RouteLog.e(TAG, msg);
                    RouteMonitor.log("onRouterStart", "error", uri.getFinalUrl(), msg);
                }
            }
        }
    }

    /**
     * When an interceptor claims the uri, this returns success without calling the processor or
     * any observer. Otherwise the observers bracket the processor call and see its exact result.
     */
    @NonNull
    public static RouteResult open(Context context, @NonNull AHUri uri,
                                   @Nullable IntentConfig config) {
        RouteMonitor.log("OPEN", "", uri);
        RouteCheckUtil.asyncCheckUrl(uri.getOriginUrl());

        // A null context falls back to the application context, so interceptors, observers and the
        // processor always receive the non-null context they declare.
        if (context == null) {
            context = GlobalConfig.getApplication();
        }

        // 拦截器
        if (handleIntercept(context, uri, config)) {
            return RouteResult.success();
        }

        onRouterStart(context, uri);

        // sRouterProcessor stays null until init runs, so reaching this line before init would
        // throw a NullPointerException.
        RouteResult result = sRouterProcessor.process(context, uri, config);

        onRouterFinish(context, uri, result);
        return result;
    }

    public static void removeRouterInterceptor(IRouteInterceptor interceptor) {
        if (interceptor == null) {
            return;
        }

        // Removing an interceptor that is not registered leaves the list unchanged.
        synchronized (routerInterceptors) {
            routerInterceptors.remove(interceptor);
        }
    }

    public static void removeRouterLifecycleObserver(IRouteLifecycleObserver observer) {
        if (observer == null) {
            return;
        }

        synchronized (routerLifecycleObservers) {
            routerLifecycleObservers.remove(observer);
        }
    }
}
