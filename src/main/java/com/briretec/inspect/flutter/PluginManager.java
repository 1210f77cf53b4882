package com.briretec.inspect.flutter;

import android.content.Context;

import androidx.annotation.Nullable;

import com.briretec.flutter.api.FlutterBridgeLoader;
import com.briretec.flutter.api.FlutterBridgeProvider;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * The app's Flutter channels (native bridge, route checker, theme, voice, track), registered once on the shared engine. The track channel needs the
 * app's TrackProvider, so it is registered only when the bridge has one.
 */
public final class PluginManager {
    private static NativeBridgePlugin sNativeBridgePlugin;
    private static RouteCheckerPlugin sRouteCheckerPlugin;
    private static ThemePlugin sThemePlugin;
    private static TrackPlugin sTrackPlugin;

    private PluginManager() {
    }

    public static synchronized void registerPlugins(Context context, FlutterEngine engine) {
        if (sRouteCheckerPlugin != null) {
            return;
        }
        sNativeBridgePlugin = new NativeBridgePlugin(context);
        sNativeBridgePlugin.registerWith(engine);
        sRouteCheckerPlugin = new RouteCheckerPlugin(context);
        sRouteCheckerPlugin.registerWith(engine);
        sThemePlugin = new ThemePlugin(context);
        sThemePlugin.registerWith(engine);
        new VoiceBridgePlugin(context).registerWith(engine);
        FlutterBridgeProvider provider = FlutterBridgeLoader.get();
        if (provider != null && provider.getTrackProvider() != null) {
            sTrackPlugin = new TrackPlugin(context, provider.getTrackProvider());
            sTrackPlugin.registerWith(engine);
        }
    }

    @Nullable
    public static RouteCheckerPlugin getRouteCheckerPlugin() {
        return sRouteCheckerPlugin;
    }
}
