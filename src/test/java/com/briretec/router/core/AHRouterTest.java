/*
 * Exercises AHRouter.open against a config whose three processors record each call into the shared
 * calls list instead of opening pages. The tests run in name order: a_ relies on running before
 * any other test has called init. a_ opens a route before init and expects it replayed once init
 * runs. b_ checks how schemes and paths are dispatched, and c_ checks interceptors and lifecycle
 * observers. d_ checks schemes of other apps against the allow list.
 */
package com.briretec.router.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.annotation.NonNull;
import org.robolectric.RuntimeEnvironment;

import com.briretec.router.core.processor.IFlutterRouteProcessor;
import com.briretec.router.core.processor.INativeRouteProcessor;
import com.briretec.router.core.processor.ITinyAppRouteProcessor;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** AHRouter.open: replay before init, interceptors, observers and the dispatch by scheme and path. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AHRouterTest {
    /** What the processors received, as "native|flutter|tiny:path?query". */
    private static final List<String> calls = new ArrayList<>();

    /**
     * "alidoctor" is the scheme of this app's own links; every processor returns success after
     * recording.
     */
    private static final IRouteConfig CONFIG = new IRouteConfig() {
        @NonNull
        @Override
        public String getCoreSchemeOfCurrentApp() {
            return "alidoctor";
        }

        @NonNull
        @Override
        public IFlutterRouteProcessor getFlutterRouteProcessor() {
            return (context, path, query, config) -> record("flutter", path, query);
        }

        @NonNull
        @Override
        public INativeRouteProcessor getNativeRouteProcessor() {
            return (context, path, query, config) -> record("native", path, query);
        }

        @NonNull
        @Override
        public ITinyAppRouteProcessor getTinyAppRouteProcessor() {
            // The tiny-app processor receives the whole uri, so only its path is recorded, with an
            // empty query.
            return (context, uri, config) -> record("tiny", uri.getPath(), new HashMap<>());
        }
    };

    private static RouteResult record(String kind, String path, Map<String, String> query) {
        calls.add(kind + ":" + path + (query.containsKey("url") ? "?url=" + query.get("url") : ""));
        return RouteResult.success();
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void a_urlOpenedBeforeInitIsReplayedAfterInit() {
        calls.clear();
        // Before init, open fails and reaches no processor, but the url is kept for later.
        RouteResult early = AHRouter.open(app(), "/main/portal");
        assertFalse(early.isSuccess());
        assertTrue(calls.isEmpty());

        AHRouter.init(CONFIG, false);
        // The kept url reaches the native processor once the main looper has run after init.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("native:/main/portal", calls.get(0));
    }

    @Test
    public void b_dispatchesBySchemeAndPath() {
        // Each test calls init itself, so it does not depend on a_ having run.
        AHRouter.init(CONFIG, false);
        calls.clear();
        // An https link goes to native /web/openUrl with the link as url; an alidoctor link on
        // host page.alidoctor keeps only its path.
        assertTrue(AHRouter.open(app(), "https://docs.example/a").isSuccess());
        assertTrue(AHRouter.open(app(), "alidoctor://page.alidoctor/main/setting").isSuccess());
        // /web with a url that is itself a path opens that path natively, so /main/qa is recorded,
        // not /web.
        assertTrue(AHRouter.open(app(), "/web?url=" + Uri.encode("/main/qa")).isSuccess());
        // Paths under /flutter go to the flutter processor.
        assertTrue(AHRouter.open(app(), "/flutter/shareDialogPage").isSuccess());
        // /tinyapp and the empty url both fail, and neither appears in calls, so the tiny
        // processor is never reached.
        assertFalse(AHRouter.open(app(), "/tinyapp").isSuccess());
        assertFalse(AHRouter.open(app(), "").isSuccess());
        assertEquals(List.of("native:/web/openUrl?url=https://docs.example/a", "native:/main/setting",
                "native:/main/qa", "flutter:/flutter/shareDialogPage"), calls);
    }

    @Test
    public void c_interceptorEndsTheRouteAndObserversSeeTheResult() {
        AHRouter.init(CONFIG, false);
        calls.clear();
        List<String> seen = new ArrayList<>();
        // Returns true, taking over the route, only for /main/login.
        IRouteInterceptor interceptor = (context, uri, config) -> uri.getPath().equals("/main/login");
        IRouteLifecycleObserver observer = new IRouteLifecycleObserver() {
            @Override
            public void onRouteFinish(@NonNull Context context, @NonNull AHUri uri, @NonNull RouteResult result) {
                seen.add(uri.getPath() + "=" + result.isSuccess());
            }

            @Override
            public void onRouteStart(@NonNull Context context, @NonNull AHUri uri) {
            }
        };
        AHRouter.addRouteInterceptor(interceptor);
        AHRouter.addRouterLifecycleObserver(observer);
        try {
            // An intercepted route counts as a success, yet no processor runs and the observer
            // sees no finish for it.
            assertTrue(AHRouter.open(app(), "/main/login").isSuccess());
            AHRouter.open(app(), "/main/qa");
        } finally {
            // Removed in finally, so later tests in this class do not see them, even when an
            // assertion fails.
            AHRouter.removeRouteInterceptor(interceptor);
            AHRouter.removeRouterLifecycleObserver(observer);
        }
        assertEquals(List.of("native:/main/qa"), calls);
        assertEquals(List.of("/main/qa=true"), seen);
    }

    @Test
    public void d_thirdSchemesFollowTheAllowList() {
        AHRouter.init(CONFIG, false);
        Application app = RuntimeEnvironment.getApplication();
        // "tel" is allowed: the dialer intent goes out at once.
        assertTrue(AHRouter.open(app, "tel:10086").isSuccess());
        // Robolectric records started intents on the application; the dialer intent is ACTION_VIEW
        // with the url as data.
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());

        // A scheme not in the list is refused.
        RouteResult refused = AHRouter.open(app, "evilapp://steal");
        assertFalse(refused.isSuccess());
        // The refusal carries the error message "schemeNotInWhiteList" and starts nothing.
        assertEquals("schemeNotInWhiteList", refused.getErrorMsg());
        assertNull(shadowOf(app).getNextStartedActivity());

        // "weixin" asks first; once allowed, a missing app gives a toast instead of a launch.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Opened from an activity, whose confirm dialog the test then reads; success here means
        // the dialog was shown, not that WeChat was launched.
        assertTrue(AHRouter.open(activity, "weixin://dl/scan").isSuccess());
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView allow = dialog.findViewById(com.briretec.client.designpattern.R.id.confirm_bt);
        assertEquals("允许", allow.getText().toString());
        // After allow is clicked and the looper drained, no WeChat app is installed, so a toast
        // appears and no activity starts.
        allow.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("您没有安装微信App", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
