/*
 * Sends actions through JsDispatcher.dispatch with a recording callback, then checks the return
 * value and the result maps passed back. The callback appends to kinds and answers in call order,
 * so answers.get(n) is the result of the nth answered call in a test. JUnit creates a new instance
 * for each test, so both lists start empty every time.
 */
package com.alibaba.wireless.aliprivacyext.jsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import com.alibaba.wireless.aliprivacyext.AliPrivacyInitializer;
import com.alibaba.wireless.aliprivacyext.plugins.JsCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The privacy JS actions answer each call through the callback the page gave. */
@RunWith(RobolectricTestRunner.class)
public class JsDispatcherTest {
    private final List<String> kinds = new ArrayList<>();
    private final List<Map<String, Object>> answers = new ArrayList<>();
    private final JsCallback callback = new JsCallback() {
        @Override
        public void onSuccess(Map<String, Object> result) {
            kinds.add("success");
            answers.add(result);
        }

        @Override
        public void onFailure(Map<String, Object> result) {
            kinds.add("failure");
            answers.add(result);
        }
    };

    @Test
    public void actionsAnswerAndTheRecommendSwitchIsKept() throws Throwable {
        Application app = RuntimeEnvironment.getApplication();
        // Only this test initializes the privacy SDK; the second test dispatches without it.
        new AliPrivacyInitializer().init(app, new HashMap<>());
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();

        assertTrue(JsDispatcher.dispatch(page, "deviceInfo", "{}", callback));
        assertEquals("0.5.0.0", answers.get(0).get("sdkVersion"));

        assertTrue(JsDispatcher.dispatch(page, "getRecommendSwitch", "{\"fromSource\":\"h5\"}", callback));
        // The recommend switch reads true before anything has set it.
        assertEquals(true, answers.get(1).get("switch"));
        assertTrue(JsDispatcher.dispatch(page, "setRecommendSwitch", "{\"switch\":false,\"fromSource\":\"h5\"}", callback));
        // Index 2 holds the answer to setRecommendSwitch, so the query's answer is at index 3 and
        // must show the false just set.
        assertTrue(JsDispatcher.dispatch(page, "queryRecommendSwitch", "{\"fromSource\":\"h5\"}", callback));
        assertEquals(false, answers.get(3).get("switch"));

        assertTrue(JsDispatcher.dispatch(page, "openAuthSettings", "{}", callback));
        // openAuthSettings must start its intent from the page itself, which is read here from the
        // page's shadow.
        Intent opened = Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened.getAction());
        assertEquals("open_settings", answers.get(4).get("action"));
    }

    @Test
    public void unknownActionsAndMissingSourcesAreRefused() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        // An unknown action returns false and calls neither callback method.
        assertFalse(JsDispatcher.dispatch(page, "noSuchAction", "{}", callback));
        assertTrue(kinds.isEmpty());

        // A query without fromSource is still accepted and answered as a success, but the answer
        // carries no switch value.
        assertTrue(JsDispatcher.dispatch(page, "queryRecommendSwitch", "{}", callback));
        assertEquals("success", kinds.get(0));
        assertFalse(answers.get(0).containsKey("switch"));
    }
}
