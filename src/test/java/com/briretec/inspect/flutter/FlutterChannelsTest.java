/*
 * Loads the Flutter bridge, runs the init task it creates, and then sends method calls straight
 * into the engine's binary messenger to check each channel's answers. Every channel name is PREFIX
 * plus a short suffix, and call returns an Answer that records which of the three result methods
 * ran. The test covers reading the theme mode and calling setMode with an empty map, and track
 * calls forwarded to the bridge's TrackProvider only when spm is present. It also covers the
 * native bridge's version and unknown methods, and route checking, where only routes reported
 * through onRoutesChanged open FlutterContainerActivity.
 */
package com.briretec.inspect.flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.briretec.flutter.api.FlutterBridgeLoader;
import com.briretec.flutter.api.FlutterBridgeProvider;
import com.briretec.flutter.api.TrackProvider;
import com.briretec.flutter.bridge.container.FlutterContainerActivity;
import com.briretec.inspect.flutter.bridge.FlutterBridgeImpl;
import com.briretec.inspect.route.checker.FlutterRouteChecker;
import com.idlefish.flutterboost.FlutterBoost;
import com.idlefish.flutterboost.containers.FlutterBoostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/** The Flutter start (bridge found by ServiceLoader, FlutterInitTask) and the app's channels on the host stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FlutterChannelsTest {
    /**
     * call prepends this, so tests name channels by their short suffix.
     */
    private static final String PREFIX = "com.briretec.llm.assistant/";

    /** What a channel answered (SaveFileChannelTest reads it too). */
    static final class Answer implements MethodChannel.Result {
        /**
         * kind stays null until a result method runs, which lets a caller check that no answer has
         * arrived yet.
         */
        String kind;
        Object value;

        @Override
        public void success(Object result) {
            kind = "success";
            value = result;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            kind = "error";
            // Only the error code is kept; the message and details are dropped.
            value = errorCode;
        }

        @Override
        public void notImplemented() {
            kind = "notImplemented";
        }
    }

    private static Answer call(BinaryMessenger messenger, String channel, String method, Map<String, Object> args) {
        Answer answer = new Answer();
        // send must report true; no looper is idled here, unlike the call in VoiceChannelTest, so
        // the answer is read as it stands once send returns.
        assertTrue(messenger.send(PREFIX + channel, new MethodCall(method, args), answer));
        return answer;
    }

    @Test
    public void initTaskRegistersEachChannelAndFlutterPagesOpenInTheContainer() {
        Application app = RuntimeEnvironment.getApplication();
        FlutterBridgeProvider bridge = FlutterBridgeLoader.get();
        // The test expects the loader to find FlutterBridgeImpl.
        assertTrue(bridge instanceof FlutterBridgeImpl);
        List<String> tracked = new ArrayList<>();
        bridge.setTrackProvider(new TrackProvider() {
            @Override
            public void trackCustom(String page, String arg1, String arg2, String arg3, Map<String, String> args) {
            }

            @Override
            public void trackClicked(String page, String arg1, String arg2, String arg3, String spm, Map<String, String> args) {
                tracked.add(page + "|" + arg1 + "|" + spm);
            }

            @Override
            public void trackPageAppear(String page, String arg1, String arg2, String arg3, Map<String, String> args) {
            }

            @Override
            public void trackExposure(String page, String arg1, String arg2, String arg3, String spm, Map<String, String> args) {
            }
        });
        FlutterInitTask task = (FlutterInitTask) bridge.createInitTask(62);
        // The application is set on the task before run, and the engine's messenger is read only
        // after run.
        task.setApplication(app);
        task.run();
        BinaryMessenger messenger = FlutterBoost.instance().getEngine().getDartExecutor().getBinaryMessenger();

        Answer theme = call(messenger, "theme", "getMode", null);
        assertEquals("success", theme.kind);
        // getMode answers a map whose mode entry is expected to be 1.
        assertEquals(1, ((Map<?, ?>) theme.value).get("mode"));
        // An empty argument map makes setMode answer with an error.
        assertEquals("error", call(messenger, "theme", "setMode", new HashMap<>()).kind);

        Map<String, Object> click = new HashMap<>();
        click.put("page", "Page_Home");
        click.put("arg1", "ask");
        click.put("spm", "a2jk0e.home.ask");
        assertEquals("success", call(messenger, "track", "trackClicked", click).kind);
        // Only trackClicked records anything; each entry joins page, arg1 and spm with bars.
        assertEquals(Collections.singletonList("Page_Home|ask|a2jk0e.home.ask"), tracked);
        click.remove("spm");
        // The same map without spm is refused with an error.
        assertEquals("error", call(messenger, "track", "trackClicked", click).kind);

        assertEquals("success", call(messenger, "native_bridge", "getAppVersion", null).kind);
        // An unknown method on a known channel answers notImplemented rather than error.
        assertEquals("notImplemented", call(messenger, "native_bridge", "noSuchMethod", null).kind);

        // no Dart program runs in the host: a route is known only once Flutter reports its routes
        assertFalse(FlutterRouteChecker.hasRoute("/flutter/settings"));
        Map<String, Object> routes = new HashMap<>();
        routes.put("routes", Arrays.asList("/flutter/settings"));
        assertEquals("success", call(messenger, "route_checker", "onRoutesChanged", routes).kind);
        assertTrue(bridge.hasFlutterRoute("/flutter/settings"));

        Map<String, Object> params = new HashMap<>();
        params.put("from", "test");
        // A known route starts the container with the route in EXTRA_URL and returns true; an
        // unknown route returns false.
        assertTrue(bridge.openFlutterPage(app, "/flutter/settings", params));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(FlutterContainerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("/flutter/settings", started.getStringExtra(FlutterBoostActivity.EXTRA_URL));
        assertFalse(bridge.openFlutterPage(app, "/flutter/unknown", params));
    }
}
