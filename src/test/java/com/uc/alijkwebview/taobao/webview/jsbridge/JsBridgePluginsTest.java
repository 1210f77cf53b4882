/*
 * Calls jsbridge plugins on a bare WVUCWebView hosted by a plain Activity, without the browser
 * page. setUp registers three plugins and one alias, so this class does not depend on
 * JKPluginManager. call() returns only the first script evaluated while callJsBridge runs, and it
 * does not wait. The diagnose test therefore polls the looper itself for the later event.
 */
package com.uc.alijkwebview.taobao.webview.jsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.taobao.windvane.extra.uc.WVUCWebView;
import android.taobao.windvane.jsbridge.WVPluginManager;

import com.uc.alijkwebview.wireless.webview.plugin.TMTBSPage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JsBridgePluginsTest {
    private WVUCWebView webView;

    @Before
    public void setUp() {
        // The cast to Object changes the static type of the argument, which selects a different
        // registerPlugin overload than the one used on the next lines.
        WVPluginManager.registerPlugin("TBSPage", (Object) TMTBSPage.class);
        WVPluginManager.registerPlugin("DiagnoseBridge", DiagnoseBridge.class);
        WVPluginManager.registerPlugin("AHSourceTrack", AHSourceTrackPlugin.class);
        // Maps SelvodorBase.getSourceTrack onto AHSourceTrack.getSourceTrack, so the alias answers
        // with the track data under its own token.
        WVPluginManager.registerAlias("SelvodorBase", "getSourceTrack", "AHSourceTrack", "getSourceTrack");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        webView = new WVUCWebView(activity);
    }

    /**
     * Records how many scripts existed before the call and returns the first new one, or "" if the
     * call produced none synchronously.
     */
    private String call(String object, String token, String method, String params) {
        int before = webView.getEvaluatedScripts().size();
        assertTrue(webView.callJsBridge("hybrid://" + object + ":" + token + "/" + method + "?" + Uri.encode(params)));
        List<String> scripts = webView.getEvaluatedScripts();
        return scripts.size() > before ? scripts.get(before) : "";
    }

    @Test
    public void eachCallReachesItsPluginAndAnswersItsCallback() throws Exception {
        // The exact answer for a successful click: the token as a string and a msg of OK.
        assertEquals("window.WindVane.onSuccess(\"1\",{\"msg\":\"OK\"});", call("TBSPage", "1", "ctrlClicked", "[0,\"buy\"]"));
        // The same action with index 1 fails, so the first array element decides the outcome.
        assertTrue(call("TBSPage", "2", "ctrlClicked", "[1,\"buy\"]").startsWith("window.WindVane.onFailure(\"2\""));

        String track = call("SelvodorBase", "3", "getSourceTrack", "{}");
        assertTrue(track, track.startsWith("window.WindVane.onSuccess(\"3\"") && track.contains("gSourceTrack"));

        // An unknown action on a known plugin gets onFailure, while an unknown plugin name gets
        // HY_NO_HANDLER.
        assertTrue(call("TBSPage", "4", "noSuchAction", "[]").contains("onFailure(\"4\""));
        assertTrue(call("NoSuchPlugin", "5", "x", "{}").contains("HY_NO_HANDLER"));
    }

    @Test
    public void diagnosePrepareUploadCopiesThePageFileIntoTheCache() throws Exception {
        File log = File.createTempFile("diag", ".log");
        Files.write(log.toPath(), "trace".getBytes(StandardCharsets.UTF_8));
        // A path that does not exist is refused at once, under token 6.
        String missing = call("DiagnoseBridge", "6", "prepareUpload", "{\"localPath\":\"/no/such/file\"}");
        assertTrue(missing, missing.contains("onFailure(\"6\"") && missing.contains("doesn't exist"));

        // The success for token 7 only accepts the request; the copy finishes later and is
        // reported as an event script.
        assertTrue(call("DiagnoseBridge", "7", "prepareUpload", "{\"localPath\":\"" + log.getPath() + "\"}").contains("onSuccess(\"7\""));
        String event = "";
        // Up to 200 rounds of idling and 10 ms sleeps, each reading the latest script until the
        // success event shows up.
        for (int i = 0; i < 200 && !event.contains("prepareUploadSuccesss"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            List<String> scripts = webView.getEvaluatedScripts();
            event = scripts.get(scripts.size() - 1);
        }
        assertTrue(event, event.contains("DiagnoseBridge.Event.prepareUploadSuccesss"));
        // Takes the JSON object that starts after the first ",{" and ends before the last ");". It
        // reads localPath from that object, and the file there must hold "trace", which proves the
        // content was copied.
        String localPath = new org.json.JSONObject(event.substring(event.indexOf(",{") + 1, event.lastIndexOf(");"))).getString("localPath");
        assertEquals("trace", new String(Files.readAllBytes(new File(localPath).toPath()), StandardCharsets.UTF_8));
    }
}
