/*
 * Calls SelvodorJump.execute directly, with a WVCallBackContext built over a minimal IWVWebView
 * that records each script the bridge evaluates. Answers are checked by the script's prefix,
 * WindVane onSuccess or onFailure with request id "3". The tests cover the analytics hit from the
 * default UT tracker, the activity that gotoBuyMedicine starts, a refusal when there is no
 * activity, false for unknown actions, and a favourableJump answered as success.
 */
package com.taobao.alijk.webview.oldwebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.webview.IWVWebView;

import com.ut.mini.UTAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The old home page's bridge calls reach SelvodorJump and are answered. */
@RunWith(RobolectricTestRunner.class)
public class SelvodorJumpTest {
    /**
     * JUnit creates a new instance for each test, so the list starts empty and index 0 is always
     * that test's first answer.
     */
    private final List<String> scripts = new ArrayList<>();

    /**
     * Only evaluateJavascript is recorded; loadUrl and fireEvent do nothing, so navigation by URL
     * is not observed. The context given here is what the plugin reaches through the page, and it
     * may be null.
     */
    private WVCallBackContext callback(Context context) {
        IWVWebView page = new IWVWebView() {
            @Override
            public Context getContext() {
                return context;
            }

            @Override
            public String getUrl() {
                return "https://page.example/home";
            }

            @Override
            public void loadUrl(String url) {
            }

            @Override
            public void evaluateJavascript(String script) {
                scripts.add(script);
            }

            @Override
            public void fireEvent(String event, String data) {
            }
        };
        // "3" is the request id that appears in every answer script.
        return new WVCallBackContext(page, "3", "SelvodorJump", "call");
    }

    @Test
    public void tagClicksAreTrackedAndBuyMedicineOpensTheTargetWithTheName() {
        // The targetClass extra on the home activity names the class that gotoBuyMedicine must
        // open.
        Intent start = new Intent().putExtra("targetClass", "com.example.SearchActivity");
        Activity home = Robolectric.buildActivity(Activity.class, start).setup().get();
        SelvodorJump plugin = new SelvodorJump(home);

        // Hits are read by index from this count, so hits left by earlier tests do not shift the
        // one checked.
        int before = UTAnalytics.getInstance().getDefaultTracker().sent.size();
        assertTrue(plugin.execute("onTagClick", "{\"tabIndex\":2}", callback(home)));
        Map<String, String> hit = UTAnalytics.getInstance().getDefaultTracker().sent.get(before);
        assertEquals("JXTJ_Tab_Button", hit.get("_field_arg1"));
        assertEquals("2", hit.get("tabIndex"));
        // Even a tracking-only action answers the page.
        assertTrue(scripts.get(0).startsWith("window.WindVane.onSuccess(\"3\""));

        assertTrue(plugin.execute("gotoBuyMedicine", "{\"name\":\"aspirin\"}", callback(home)));
        // The started intent must target the class from targetClass and carry the name as keyword.
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals("com.example.SearchActivity", opened.getComponent().getClassName());
        assertEquals("aspirin", opened.getStringExtra("keyword"));
        // The home activity closes itself after the jump.
        assertTrue(home.isFinishing());
    }

    @Test
    public void callsWithoutAPageOrOfOtherNamesAreRefused() {
        SelvodorJump plugin = new SelvodorJump();
        // With no activity, bannerJump is still handled (true) but is answered with onFailure.
        assertTrue(plugin.execute("bannerJump", "{\"url\":\"selvodor://m.briretec/plusHospital\"}", callback(null)));
        assertTrue(scripts.get(0).startsWith("window.WindVane.onFailure(\"3\""));
        // An unknown action returns false and writes no script, so the count stays at 1.
        assertFalse(plugin.execute("noSuchAction", "{}", callback(null)));
        assertEquals(1, scripts.size());
    }

    @Test
    public void aDiscountJumpIsAnsweredToThePage() {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(new SelvodorJump(home).execute("favourableJump", "{\"url\":\"https://page.example/discount\"}", callback(home)));
        assertTrue(scripts.get(0).startsWith("window.WindVane.onSuccess(\"3\""));
    }
}
