/*
 * Exercises the app's browser screen, opened with a url extra. The pay plugin, called through the
 * JS bridge, answers with a failure callback that carries the call's id. Right text set on the
 * action bar sends a click event to the page as evaluated script. With the host allow list
 * switched on in remote config, a page start on a listed host passes silently, while any other
 * host raises a dialog whose positive button starts an outside view intent.
 */
package com.briretec.client.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.taobao.windvane.extra.uc.WVUCWebView;

import com.taobao.orange.OrangeConfig;
import com.taobao.selvodor.webview.BrowserActivity;
import com.uc.alijkwebview.R;
import com.uc.alijkwebview.taobao.webview.CommonUCWebViewClient;
import com.uc.alijkwebview.taobao.webview.CommonWVUCWebView;
import com.uc.alijkwebview.taobao.webview.jsbridge.JKPluginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Map;

/** In the app's browser: the page's pay call answers unpaid; a page outside the host allow list is stopped and offered to the outside browser. */
@RunWith(RobolectricTestRunner.class)
public class WebPayAndSecurityTest {

    /**
     * Builds the browser from an intent carrying the url, then idles so the load posted during
     * setup has run before the test inspects the web view.
     */
    private static BrowserActivity open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class).putExtra("url", url);
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Returns the latest script the web view evaluated, or an empty string when there is none, so
     * the contains checks fail instead of throwing.
     */
    private static String lastScript(WVUCWebView webView) {
        List<String> scripts = webView.getEvaluatedScripts();
        return scripts.isEmpty() ? "" : scripts.get(scripts.size() - 1);
    }

    @Test
    public void payAnswersUnpaid() {
        // Plugins must be registered before the bridge can route a call to the pay plugin.
        JKPluginManager.initPlugins();
        WVUCWebView webView = open("https://m.example.com/order").findViewById(R.id.common_uc_webview);
        // The bridge url names the plugin, a call id and the method, with the JSON params
        // url-encoded; true means the call was accepted.
        assertTrue(webView.callJsBridge("hybrid://SelvodorPayPlugin:1/tradePay?" + android.net.Uri.encode("{\"tradeNO\":\"T100\"}")));
        shadowOf(Looper.getMainLooper()).idle();
        String script = lastScript(webView);
        // The answer must be a failure for call id 1 that carries 4000.
        assertTrue(script, script.contains("onFailure(\"1\"") && script.contains("4000"));

        // Empty params still get a failure answer, tied to call id 2, so answers stay matched to
        // their calls.
        assertTrue(webView.callJsBridge("hybrid://SelvodorPayPlugin:2/tradePay?" + android.net.Uri.encode("{}")));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lastScript(webView).contains("onFailure(\"2\""));
    }

    @Test
    public void aTapOnTheRightTextThePageSetReachesThePage() {
        BrowserActivity activity = open("https://m.example.com/form");
        WVUCWebView webView = activity.findViewById(R.id.common_uc_webview);
        // Sets the right text as a page would, so that clicking the view then reports back to the
        // page.
        activity.setActionBarRightText("完成");
        activity.findViewById(R.id.right_text).performClick();
        // The click is delivered as script at once, without idling.
        assertTrue(lastScript(webView).contains("TBNaviBar.rightItem.clicked"));
    }

    @Test
    public void aHostOutsideTheAllowListIsStoppedAndOfferedToTheBrowser() {
        // Switches on the allow-list control; the list itself and the mode for each level come
        // from the next namespace.
        OrangeConfig.getInstance().setConfigs("WindVane_URL_config", Map.of("use_ah_white_control", "1"));
        // Listed hosts are in level1 with mode allow; any other host gets mode external, which the
        // dialog below carries out.
        OrangeConfig.getInstance().setConfigs("host_security_whitelist", Map.of(
                "white_list", "{\"level1\":[\"m.example.com\"]}",
                "web_intercept_mode", "{\"level1\":\"allow\",\"other\":\"external\"}"));
        BrowserActivity activity = open("https://m.example.com/list");
        CommonWVUCWebView webView = activity.findViewById(R.id.common_uc_webview);
        CommonUCWebViewClient client = (CommonUCWebViewClient) webView.getWebViewClient();

        // A listed host starts loading with no dialog.
        client.onPageStarted(webView, "https://m.example.com/next", null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // An unlisted host raises the dialog, and its message names the url.
        client.onPageStarted(webView, "https://other.example.net/page", null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertTrue(shadowOf(alert).getMessage().toString().contains("https://other.example.net/page"));
        // The positive button leads, once the posted work runs, to a view intent for the blocked
        // url.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent out = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("https://other.example.net/page", out.getDataString());
    }
}
