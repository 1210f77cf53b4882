/*
 * Boot task that first initialises the route checker and then sets up FlutterBoost. Its delegate
 * sends native page requests to AHRouter and Flutter page requests to FlutterContainerActivity,
 * and the app's plugins are registered on the engine through the setup callback. The route list is
 * preloaded last. Both delegate paths resolve their Context when a page is opened, not when the
 * task runs.
 */
package com.briretec.inspect.flutter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.briretec.boottask.Task;
import com.briretec.client.global.PageStack;
import com.briretec.flutter.bridge.container.FlutterContainerActivity;
import com.briretec.inspect.route.checker.FlutterRouteChecker;
import com.briretec.router.core.AHRouter;
import com.idlefish.flutterboost.FlutterBoost;
import com.idlefish.flutterboost.FlutterBoostDelegate;
import com.idlefish.flutterboost.FlutterBoostRouteOptions;
import com.idlefish.flutterboost.containers.FlutterBoostActivity;

/**
 * Boot task (UI thread) that starts the Flutter engine through FlutterBoost: Flutter pages open in
 * FlutterContainerActivity, native pages through AHRouter, and the app's channels are registered
 * on the engine before the route list is preloaded.
 */
public class FlutterInitTask extends Task {

    public FlutterInitTask(int id) {
        super(id, "FlutterInitTask");
    }

    /**
     * Prefers the current top activity so pages open in the visible task, and falls back to the
     * application when the page stack has none.
     */
    private Context pageContext() {
        Activity top = PageStack.getInstance().getTopActivity();
        return top != null ? top : getApplication();
    }

    @Override
    public void run() {
        FlutterRouteChecker.init(getApplication());
        FlutterBoost.instance().setup(getApplication(), new FlutterBoostDelegate() {
            @Override
            public void pushNativeRoute(FlutterBoostRouteOptions options) {
                AHRouter.open(pageContext(), options.pageName());
            }

            @Override
            public void pushFlutterRoute(FlutterBoostRouteOptions options) {
                Context context = pageContext();
                Intent intent = FlutterBoostActivity.intent(context, FlutterContainerActivity.class, options.pageName(), options.arguments());
                // Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK,
                // so the flag is added only in that fallback case.
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
        }, engine -> PluginManager.registerPlugins(getApplication(), engine));
        FlutterRouteChecker.preloadRoutes();
    }
}
