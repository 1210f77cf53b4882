/*
 * Boot task that configures and starts the app router. Its route config supplies the core scheme
 * and one processor each for Flutter, native and tiny-app routes. It then registers a URL
 * interceptor and a lifecycle observer and initializes the router. The Flutter processor comes
 * from the loaded Flutter bridge when one exists, with a no-op fallback otherwise.
 */
package com.briretec.inspect.task;

import androidx.annotation.NonNull;

import com.briretec.boottask.Task;
import com.briretec.flutter.api.FlutterBridgeLoader;
import com.briretec.flutter.api.FlutterBridgeProvider;
import com.briretec.flutter.api.route.StaticFlutterRouteChecker;
import com.briretec.inspect.route.interceptor.RouteUrlInterceptor;
import com.briretec.inspect.route.lifecycle.AHRouterLifecycle;
import com.briretec.inspect.route.processor.NativeRouteProcessor;
import com.briretec.inspect.route.processor.NoOpFlutterRouteProcessor;
import com.briretec.inspect.route.processor.TinyAppRouteProcessor;
import com.briretec.router.core.AHRouter;
import com.briretec.router.core.IRouteConfig;
import com.briretec.router.core.processor.IFlutterRouteProcessor;
import com.briretec.router.core.processor.INativeRouteProcessor;
import com.briretec.router.core.processor.ITinyAppRouteProcessor;
import com.taobao.diandian.util.AHLog;

public class ARouterTask extends Task {
    private static final String TAG = "ARouterTask";

    public ARouterTask(int priority) {
        super(priority, TAG);
    }

    private void initAHRouter() {
        StaticFlutterRouteChecker.init(getApplication());
        IRouteConfig config = new IRouteConfig() {
            @NonNull
            @Override
            public String getCoreSchemeOfCurrentApp() {
                return "alidoctor";
            }

            @NonNull
            @Override
            public IFlutterRouteProcessor getFlutterRouteProcessor() {
                FlutterBridgeProvider provider = FlutterBridgeLoader.get();
                // FlutterBridgeLoader.get can return null. In that case, and when the lookup
                // throws or returns the wrong type, control falls through to the no-op processor,
                // so this getter never returns null, matching its NonNull contract.
                if (provider != null) {
                    try {
                        // The provider hands back a plain Object, so its type is checked before
                        // the cast rather than risking a ClassCastException.
                        Object obj = provider.getFlutterRouteProcessor();
                        if (obj instanceof IFlutterRouteProcessor) {
                            return (IFlutterRouteProcessor) obj;
                        }
                    } catch (Throwable t) {
                        AHLog.Loge(TAG, "Failed to get FlutterRouteProcessor", t);
                    }
                }
                return new NoOpFlutterRouteProcessor();
            }

            @NonNull
            @Override
            public INativeRouteProcessor getNativeRouteProcessor() {
                // The native and tiny-app getters create a new processor on every call, with no
                // caching.
                return new NativeRouteProcessor();
            }

            @NonNull
            @Override
            public ITinyAppRouteProcessor getTinyAppRouteProcessor() {
                return new TinyAppRouteProcessor();
            }
        };
        AHLog.Logi(TAG, "initAHRouter");
        AHRouter.addRouteInterceptor(new RouteUrlInterceptor());
        AHRouter.addRouterLifecycleObserver(new AHRouterLifecycle());
        AHRouter.init(config, true);
    }

    @Override
    public void run() {
        initAHRouter();
    }
}
