/*
 * Tests the PHA screen through its route and the JavaScript bridge it gives the page. The first
 * test sets up the web container and opens the screen through ARouter with an app link. It then
 * checks that the page loads that link and that the bridge answers calls. Bridge answers are read
 * back as the scripts the web view evaluates, in the order they were run. The second test supplies
 * a remote web-host list that leaves the link's host out and expects the screen to close.
 */
package com.uc.alijkwebview.pha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.taobao.windvane.extra.uc.WVUCWebView;
import android.taobao.windvane.jsbridge.WVJsBridge;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.arouter.launcher.ARouter;
import com.briretec.client.config.AHProviderContainer;
import com.briretec.client.config.provider.IRemoteConfigProvider;
import com.briretec.inspect.windvane.WindVaneHelper;
import com.taobao.pha.webview.TBWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

/** The PHA container: set up at boot with the web container, opened by its route, its bridge answering the page. */
@RunWith(RobolectricTestRunner.class)
public class PHAActivityRouteTest {
    private static final String APP = "https://pages.example.com/app/index?pha=true";

    /**
     * Depth-first search of the view tree. It returns the first TBWebView it meets, or null when
     * there is none.
     */
    private static TBWebView findWebView(View view) {
        if (view instanceof TBWebView) {
            return (TBWebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TBWebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theRouteShowsTheAppPageAndItsBridgeAnswersThePage() {
        // The web container is set up before the route is used, as it would be at boot.
        WindVaneHelper.initWindVane(RuntimeEnvironment.getApplication());
        ARouter.init(RuntimeEnvironment.getApplication());
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ARouter.getInstance().build("/pha/openUrl").withString("url", APP).navigation(from);
        Intent started = shadowOf(from).getNextStartedActivity();
        // The route must resolve to PHAActivity. The test then builds that activity with the
        // router's own intent, so the url extra travels as the route put it.
        assertEquals(PHAActivity.class.getName(), started.getComponent().getClassName());
        PHAActivity activity = Robolectric.buildActivity(PHAActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        TBWebView page = findWebView(activity.getWindow().getDecorView());
        assertEquals(APP, page.getUrl());

        // The first call names a namespace and callback id 7. The second names no namespace and
        // callback id 8.
        page.callJsBridge("hybrid://PHAJSBridge:7/navigator.setTitle?{\"title\":\"T\"}");
        page.callJsBridge("hybrid://PHABridge:8/close?{}");
        // Advancing by NO_HANDLER_DELAY_MS lets the delayed no-handler answer run, so both answers
        // are among the evaluated scripts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(WVJsBridge.NO_HANDLER_DELAY_MS));
        List<String> scripts = page.getEvaluatedScripts();
        // The answers come last, in call order. The second-to-last script is the setTitle call's
        // failure for id 7, and the last is the no-handler answer.
        String answer = scripts.get(scripts.size() - 2);
        assertTrue(answer, answer.contains("onFailure(\"7\"") && answer.contains("navigator.setTitle"));
        assertTrue("an action without a namespace has no handler", scripts.get(scripts.size() - 1).contains("HY_NO_HANDLER"));

        // A plain web view created outside a PHA screen gets a refusal as its first evaluated
        // script.
        WVUCWebView plainPage = new WVUCWebView(activity);
        plainPage.callJsBridge("hybrid://PHAJSBridge:9/navigator.setTitle?{}");
        assertTrue("a page outside a PHA app is refused", plainPage.getEvaluatedScripts().get(0).contains("no PHA app"));
    }

    @Test
    public void aLinkOfAHostOutsideTheWebHostListOpensAsAPlainPage() {
        // Answers the briretec_webconfig key with a host list holding only the app page's host.
        // Any other key gets its default, and config groups are null.
        AHProviderContainer.getInstance().register(IRemoteConfigProvider.class, new IRemoteConfigProvider() {
            @Override
            public String getConfig(String key, String defaultValue) {
                return "briretec_webconfig".equals(key) ? "pages.example.com" : defaultValue;
            }

            @Override
            public String getConfigGroup(String key) {
                return null;
            }
        });
        WindVaneHelper.initWindVane(RuntimeEnvironment.getApplication());
        // The link's host is not on that list. The activity is built directly from an intent,
        // without the router.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PHAActivity.class)
                .putExtra("url", "https://other.example.org/app/index?pha=true");
        PHAActivity activity = Robolectric.buildActivity(PHAActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // A host outside the list makes the screen close instead of loading the app.
        assertTrue(activity.isFinishing());
    }
}
