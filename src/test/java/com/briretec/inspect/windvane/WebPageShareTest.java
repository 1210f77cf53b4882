/*
 * Sets up the boot's router, web container and Flutter engine by hand, then opens a web page
 * through the /web/openUrl route and taps its share icon. No Dart program runs, so the test itself
 * sends the onRoutesChanged call on the route-checker channel, listing the share dialog route. The
 * share tap leaves a pending script evaluation in the page. The test answers it with "null", and
 * the app then opens its Flutter container at the share route, passing the page link and the
 * default text as parameters.
 */
package com.briretec.inspect.windvane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.briretec.flutter.api.FlutterBridgeLoader;
import com.briretec.flutter.bridge.container.FlutterContainerActivity;
import com.briretec.inspect.flutter.FlutterInitTask;
import com.briretec.inspect.task.ARouterTask;
import com.idlefish.flutterboost.FlutterBoost;
import com.idlefish.flutterboost.containers.FlutterBoostActivity;
import com.taobao.selvodor.webview.BrowserActivity;
import com.uc.alijkwebview.R;
import com.uc.alijkwebview.taobao.webview.CommonWVUCWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/** A /web/openUrl page's share icon, with the web container as the boot sets it up (WindVaneInitTask): the app's share page opens. */
@RunWith(RobolectricTestRunner.class)
public class WebPageShareTest {
    /**
     * The page link; the share URL is only checked to start with it, so anything the app appends
     * after it still passes.
     */
    private static final String PAGE = "https://m.example.com/article?id=7";

    @Test
    public void theShareIconOpensTheAppsSharePageWithThePagesLink() {
        // the boot's router, web container and Flutter tasks
        Application app = RuntimeEnvironment.getApplication();
        ARouterTask router = new ARouterTask(6);
        router.setApplication(app);
        router.run();
        WindVaneHelper.initWindVane(app);
        // The loader's task is cast to FlutterInitTask and given the application before run, like
        // the router task above.
        FlutterInitTask flutter = (FlutterInitTask) FlutterBridgeLoader.get().createInitTask(62);
        flutter.setApplication(app);
        flutter.run();
        // the routes the Flutter program reports (no Dart program runs here)
        Map<String, Object> routes = new HashMap<>();
        routes.put("routes", Collections.singletonList("/flutter/shareDialogPage"));
        // Delivers the route list that the Flutter program would report on the route-checker
        // channel; the result callbacks are left empty because only the effect on routing is
        // checked.
        FlutterBoost.instance().getEngine().getDartExecutor().getBinaryMessenger().send(
                "com.briretec.llm.assistant/route_checker", new MethodCall("onRoutesChanged", routes), new MethodChannel.Result() {
                    public void success(Object result) {
                    }

                    public void error(String code, String message, Object details) {
                    }

                    public void notImplemented() {
                    }
                });

        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ARouter.getInstance().build("/web/openUrl").withString("url", PAGE).navigation(from);
        // Builds the browser page from the intent the route started, so the page gets its url
        // extra exactly as it was routed.
        BrowserActivity page = Robolectric.buildActivity(BrowserActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        page.findViewById(R.id.right_icon).performClick();
        // the page has no share hook: its script answers null, and the share takes the page's link
        CommonWVUCWebView web = page.findViewById(R.id.common_uc_webview);
        shadowOf((WebView) web.getChildAt(0)).getLastEvaluatedJavascriptCallback().onReceiveValue("null");
        shadowOf(Looper.getMainLooper()).idle();
        Intent share = shadowOf(page).getNextStartedActivity();
        assertEquals(FlutterContainerActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("/flutter/shareDialogPage", share.getStringExtra(FlutterBoostActivity.EXTRA_URL));
        Map<?, ?> params = (Map<?, ?>) share.getSerializableExtra(FlutterBoostActivity.EXTRA_URL_PARAM);
        assertTrue(String.valueOf(params), String.valueOf(params.get("shareUrl")).startsWith(PAGE));
        // and the app's default share text
        assertEquals("发现一篇好内容，分享给你", params.get("content"));
    }
}
