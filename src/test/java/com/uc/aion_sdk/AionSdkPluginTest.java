/*
 * Attaches AionSdkPlugin to an engine binding and sends method calls on its channel to check two
 * things. It checks what each call does to the shared RunningBundleVersionManager and how the call
 * is answered. Each call's answer is recorded by name in order, and the test ends by checking that
 * the plugin stops answering after it is detached.
 */
package com.uc.aion_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

@RunWith(RobolectricTestRunner.class)
public class AionSdkPluginTest {
    private static final String CHANNEL = "aion_sdk/aion_channel";
    private final List<String> answers = new ArrayList<>();

    /**
     * Records only which callback ran, so the whole sequence of answers can be compared at the
     * end.
     */
    private final MethodChannel.Result result = new MethodChannel.Result() {
        @Override public void success(Object r) { answers.add("success"); }
        @Override public void error(String c, String m, Object d) { answers.add("error"); }
        @Override public void notImplemented() { answers.add("notImplemented"); }
    };

    /**
     * Puts bizName and version into the argument map even when they are null. Calls such as
     * REMOVE_ALL_VERSION receive both keys with null values.
     */
    private static MethodCall call(String method, String biz, String version) {
        Map<String, Object> args = new HashMap<>();
        args.put("bizName", biz);
        args.put("version", version);
        return new MethodCall(method, args);
    }

    @Test
    public void channelCallsKeepRunningVersionsAndAnswer() {
        BinaryMessenger messenger = new BinaryMessenger();
        AionSdkPlugin plugin = new AionSdkPlugin();
        FlutterPlugin.FlutterPluginBinding binding =
                new FlutterPlugin.FlutterPluginBinding(RuntimeEnvironment.getApplication(), messenger);
        plugin.onAttachedToEngine(binding);
        // The manager is a singleton that the plugin's handler writes into, so the test reads the
        // same instance to check each call's effect.
        RunningBundleVersionManager versions = RunningBundleVersionManager.getInstance();

        messenger.send(CHANNEL, call("ADD_RUNNING_VERSION", "home", "1.2"), result);
        messenger.send(CHANNEL, call("ADD_RUNNING_VERSION", "chat", "3.0"), result);
        assertEquals("1.2", versions.getRunningVersion("home"));
        // Removing one business leaves the other's version in place.
        messenger.send(CHANNEL, call("REMOVE_RUNNING_VERSION", "home", null), result);
        assertNull(versions.getRunningVersion("home"));
        assertEquals("3.0", versions.getRunningVersion("chat"));
        messenger.send(CHANNEL, call("REMOVE_ALL_VERSION", null, null), result);
        assertNull(versions.getRunningVersion("chat"));
        messenger.send(CHANNEL, call("UNKNOWN", null, null), result);
        // The four known methods answer success, and the unknown method answers notImplemented
        // instead of error.
        assertEquals(List.of("success", "success", "success", "success", "notImplemented"), answers);

        plugin.onDetachedFromEngine(binding);
        // Once detached, the channel has no handler and send reports false.
        assertFalse(messenger.send(CHANNEL, call("REMOVE_ALL_VERSION", null, null), result));
    }
}
