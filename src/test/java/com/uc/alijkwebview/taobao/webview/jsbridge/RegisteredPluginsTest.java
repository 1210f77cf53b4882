/*
 * Checks what registered plugins do beyond their answer: starting activities, failing without the
 * right host, and reaching the monitor or the gateway. setUp registers every plugin through
 * JKPluginManager and hosts a WVUCWebView in a plain Activity. call() waits, because some plugins
 * answer from a worker.
 */
package com.uc.alijkwebview.taobao.webview.jsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.taobao.windvane.extra.uc.WVUCWebView;

import com.alibaba.mtl.appmonitor.AppMonitor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** What BrowserFragmentTest's round of the registered plugins leaves out: their work beyond the answer. */
@RunWith(RobolectricTestRunner.class)
public class RegisteredPluginsTest {
    private Activity activity;
    private WVUCWebView webView;

    @Before
    public void setUp() {
        JKPluginManager.initPlugins();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        webView = new WVUCWebView(activity);
    }

    private String call(String object, String token, String method, String params) throws InterruptedException {
        int before = webView.getEvaluatedScripts().size();
        assertTrue(webView.callJsBridge("hybrid://" + object + ":" + token + "/" + method + "?" + Uri.encode(params)));
        // Waits up to 300 rounds of idling and 10 ms sleeps, stopping as soon as any new script
        // appears. It returns that first new script.
        for (int i = 0; i < 300 && webView.getEvaluatedScripts().size() == before; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        List<String> scripts = webView.getEvaluatedScripts();
        return scripts.size() > before ? scripts.get(before) : "";
    }

    @Test
    public void previewOpensTheImageCityListNeedsThePageHostAndStatsReachTheMonitor() throws Exception {
        assertTrue(call("WVUIImagepreview", "2", "show", "{\"images\":[\"https://img.example/a.png\"],\"index\":0}").contains("onSuccess(\"2\""));
        // Previewing one image starts an activity whose data is the image URL.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://img.example/a.png", view.getDataString());
        // An empty image list is a parameter error, not a success with nothing to show.
        assertTrue(call("WVUIImagepreview", "3", "show", "{\"images\":[],\"index\":0}").contains("HY_PARAM_ERR"));

        // A plain Activity host makes selectCity fail with "no city page".
        assertTrue("only the web page host picks cities", call("WVUICityList", "8", "selectCity", "{}").contains("no city page"));

        assertTrue(call("MtopStatPlugin", "9", "commit", "{\"api\":\"mtop.a.b\",\"success\":false,\"code\":\"E1\",\"msg\":\"m\"}").contains("onSuccess(\"9\""));
        // The stat plugin's commit must reach AppMonitor, with the API name under an mtop_h5
        // prefix and the error code in the record.
        String committed = AppMonitor.COMMITTED.get(AppMonitor.COMMITTED.size() - 1);
        assertTrue(committed, committed.contains("mtop_h5/mtop.a.b") && committed.contains("E1"));
    }

    @Test
    public void mtopPluginSendsThePagesRequestThroughTheGateway() throws Exception {
        // "chat" appears only in the request's param, so finding it in the answer shows that the
        // request went through the gateway and came back.
        String answer = call("MtopWVPlugin", "1", "send", "{\"api\":\"mtop.briretec.im.notice.getUnread\",\"v\":\"1.0\",\"param\":{\"domains\":\"chat\"}}");
        assertTrue(answer, answer.contains("onSuccess(\"1\"") && answer.contains("\"chat\""));
        // A send with no api is a parameter error.
        assertTrue(call("MtopWVPlugin", "3", "send", "{}").contains("HY_PARAM_ERR"));
    }
}
