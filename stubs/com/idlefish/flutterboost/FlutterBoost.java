// Stand-in for FlutterBoost (outside Flutter plugin): one shared engine; open() hands the page to the app's
// delegate, and the app's foreground state is kept.
package com.idlefish.flutterboost;

import android.app.Application;

import java.util.Map;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Only records the flag in this stub; real FlutterBoost also tells the Flutter side that the app
 * went to the background or the foreground.
 */
public class FlutterBoost {
    public interface Callback {
        void onStart(FlutterEngine engine);
    }

    private static final FlutterBoost INSTANCE = new FlutterBoost();
    private final FlutterBoostPlugin channel = new FlutterBoostPlugin();
    private FlutterEngine engine;
    private FlutterBoostDelegate delegate;
    private boolean background;

    public static FlutterBoost instance() {
        return INSTANCE;
    }

    public void setup(Application application, FlutterBoostDelegate delegate, Callback callback) {
        this.delegate = delegate;
        engine = new FlutterEngine(application);
        if (callback != null) {
            callback.onStart(engine);
        }
    }

    public FlutterBoostPlugin channel() {
        return channel;
    }

    public FlutterEngine getEngine() {
        return engine;
    }

    public void open(String pageName, Map<String, Object> arguments) {
        if (delegate == null) {
            throw new IllegalStateException("FlutterBoost is not set up");
        }
        delegate.pushFlutterRoute(new FlutterBoostRouteOptions(pageName, arguments));
    }

    public void dispatchBackForegroundEvent(boolean isBackground) {
        background = isBackground;
    }

    public boolean isAppInBackground() {
        return background;
    }
}
