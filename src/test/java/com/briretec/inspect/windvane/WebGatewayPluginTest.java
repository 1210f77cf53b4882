/*
 * Initialises WindVane on the application, builds a WVUCWebView on a set-up activity and calls the
 * JS bridge the way a page would. Each answer is read from the scripts the view evaluated. The
 * gateway call through MtopWVPlugin answers later, so that test polls. The app-info call through
 * TBBase has its answer as the first evaluated script as soon as the call returns.
 */
package com.briretec.inspect.windvane;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.taobao.windvane.extra.uc.WVUCWebView;

import com.taobao.selvodor.GlobalConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** A web page's calls through the plugins the boot sets up (WindVaneInitTask): the gateway reaches the server, the app info is the app's. */
@RunWith(RobolectricTestRunner.class)
public class WebGatewayPluginTest {

    @Test
    public void aPagesGatewayCallIsAnsweredFromTheServer() throws Exception {
        WindVaneHelper.initWindVane(RuntimeEnvironment.getApplication());
        WVUCWebView webView = new WVUCWebView(Robolectric.buildActivity(Activity.class).setup().get());
        String call = "{\"api\":\"mtop.briretec.im.notice.getUnread\",\"v\":\"1.0\",\"param\":{\"domains\":\"AIC_DOCTOR\"}}";
        // The request JSON is URL-encoded after "send?"; the ":1" in the URL matches the "1" that
        // the expected onSuccess answer starts with.
        assertTrue(webView.callJsBridge("hybrid://MtopWVPlugin:1/send?" + Uri.encode(call)));
        String answer = "";
        // Up to 300 rounds of idling plus a 10 ms sleep, at least 3 s in all, until the first
        // evaluated script appears; the assertion message shows whatever came back.
        for (int i = 0; i < 300 && answer.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            List<String> scripts = webView.getEvaluatedScripts();
            answer = scripts.isEmpty() ? "" : scripts.get(0);
        }
        assertTrue(answer, answer.startsWith("window.WindVane.onSuccess(\"1\"") && answer.contains("AIC_DOCTOR"));
    }

    @Test
    public void aPageAskingForTheAppInfoHearsTheAppsNameVersionAndTtid() {
        WindVaneHelper.initWindVane(RuntimeEnvironment.getApplication());
        WVUCWebView webView = new WVUCWebView(Robolectric.buildActivity(Activity.class).setup().get());
        webView.callJsBridge("hybrid://TBBase:1/getAppInfo?{}");
        String answer = webView.getEvaluatedScripts().get(0);
        assertTrue(answer, answer.contains("\"appName\":\"AK\"") && answer.contains("\"appVersion\":\"" + GlobalConfig.getVersion() + "\"")
                && answer.contains("\"ttid\":\"" + GlobalConfig.getTTID() + "\""));
    }
}
