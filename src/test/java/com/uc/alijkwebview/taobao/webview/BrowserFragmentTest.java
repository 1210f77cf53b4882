package com.uc.alijkwebview.taobao.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.taobao.windvane.extra.uc.WVUCWebView;
import android.taobao.windvane.jsbridge.WVJsBridge;
import android.view.View;
import android.widget.TextView;

import com.briretec.scan.BarcodeScannerTest;
import com.briretec.scan.BaseScanActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.taobao.selvodor.webview.BrowserActivity;
import com.uc.alijkwebview.R;
import com.uc.alijkwebview.taobao.webview.jsbridge.JKPluginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BrowserFragmentTest {
    /**
     * The query carries enablePullToRefresh=1, which the first test expects to switch pulling on.
     * The "from" extra that open() adds is expected to be appended to this URL when it loads.
     */
    private static final String PAGE = "https://m.example.com/article?id=7&enablePullToRefresh=1";

    /**
     * Builds the intent that the activity reads its page from, plus a fixed "from" extra that
     * shows up in the loaded URL.
     */
    private BrowserActivity open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("from", "home");
        // setup() takes the activity through create, start, resume and visible, so its fragment
        // and web view exist when this returns.
        ActivityController<BrowserActivity> controller = Robolectric.buildActivity(BrowserActivity.class, intent).setup();
        // Runs the work the fragment posted to the main looper, such as the first load, before the
        // test looks at the web view.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * The web view is found by its layout id. Later tests assign it to WVUCWebView, so
     * CommonWVUCWebView is a subtype of that class.
     */
    private static CommonWVUCWebView webView(BrowserActivity activity) {
        return activity.findViewById(R.id.common_uc_webview);
    }

    @Test
    public void theFragmentLoadsTheRoutedUrlWithItsArgumentsAndTheAppUserAgent() {
        BrowserActivity activity = open(PAGE);
        CommonWVUCWebView webView = webView(activity);
        // Exactly one recorded load means that opening did not reload the page or load it twice.
        List<String> loaded = webView.getLoadedUrls();
        assertEquals(1, loaded.size());
        // The URL is the failure message, so a mismatch shows what was actually loaded.
        assertTrue(loaded.get(0), loaded.get(0).startsWith(PAGE) && loaded.get(0).contains("from=home"));
        assertTrue(webView.getSettings().getUserAgentString().contains("(BrireTecClient(alihealthclient))"));
        // Without the night qualifier the user agent must not ask for dark colours; the last test
        // checks the opposite.
        assertTrue(!webView.getSettings().getUserAgentString().contains("prefers-color-scheme: dark"));
        SmartRefreshLayout refresh = activity.findViewById(R.id.refreshLayout);
        assertTrue("enablePullToRefresh=1 turns pulling on", refresh.isEnableRefresh());

        // Calls the chrome client directly to stand in for the page reporting its title, which
        // should reach the title bar text view.
        webView.getWebChromeClient().onReceivedTitle(webView, "Article title");
        TextView title = activity.findViewById(R.id.fd_title);
        assertEquals("Article title", title.getText().toString());
    }

    @Test
    public void nonHttpLinksAndPdfsLeaveThePageAndALoadErrorShowsTheErrorView() {
        BrowserActivity activity = open("https://m.example.com/list");
        CommonWVUCWebView webView = webView(activity);
        CommonUCWebViewClient client = (CommonUCWebViewClient) webView.getWebViewClient();

        // A tel: link is consumed (true) and handed to another app as an intent whose data is the
        // link itself.
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:10086"));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals("tel:10086", dial.getDataString());
        // A PDF over https also leaves the web view, even though its scheme is http-based.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://files.example.com/guide.pdf"));
        assertEquals("https://files.example.com/guide.pdf", shadowOf(activity).getNextStartedActivity().getDataString());
        // The return value is not checked here. getNextStartedActivity removes each intent it
        // returns, so the two earlier intents are already gone and null proves this link started
        // nothing.
        client.shouldOverrideUrlLoading(webView, "https://m.example.com/next");
        assertNull("an ordinary link stays in the page", shadowOf(activity).getNextStartedActivity());

        // The code -2 is WebViewClient.ERROR_HOST_LOOKUP, so this stands in for a failed load of
        // the page itself.
        client.onReceivedError(webView, -2, "net::ERR_NAME_NOT_RESOLVED", "https://m.example.com/list");
        // The UI model's flag and the visible text view together show that the error view replaced
        // the page.
        assertTrue(webView.getWvUIModel().isErrorShow());
        TextView line1 = activity.findViewById(R.id.ah_text_line1);
        assertNotNull(line1);
        assertEquals(activity.getString(R.string.webview_net_error_title), line1.getText().toString());
        assertEquals(View.VISIBLE, line1.getVisibility());
    }

    @Test
    public void aLinkNoAppOpensLeavesThePageOpen() {
        BrowserActivity activity = open("https://m.example.com/list");
        CommonWVUCWebView webView = webView(activity);
        // With checkActivities(true), Robolectric throws when an intent matches no activity, so
        // the error path for a link no app opens must cope with that and keep the activity
        // running.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        ((CommonUCWebViewClient) webView.getWebViewClient()).onReceivedError(webView, -400, "unsupported scheme", "noapp://open?id=7");
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void registeredPluginsAnswerThePageInTheBrowser() {
        JKPluginManager.initPlugins();
        BrowserActivity activity = open("https://m.example.com/form");
        WVUCWebView webView = webView(activity);

        // The params are URI-encoded JSON. Token 1 must be the first argument of the success
        // script, and the title must reach the title bar.
        assertTrue(webView.callJsBridge("hybrid://SelvodorPage:1/setTitle?" + android.net.Uri.encode("{\"title\":\"From page\"}")));
        List<String> scripts = webView.getEvaluatedScripts();
        assertTrue(scripts.toString(), scripts.get(scripts.size() - 1).startsWith("window.WindVane.onSuccess(\"1\""));
        assertEquals("From page", ((TextView) activity.findViewById(R.id.fd_title)).getText().toString());

        // ctrlClicked takes a JSON array rather than an object; with index 0 it succeeds.
        assertTrue(webView.callJsBridge("hybrid://TBSPage:2/ctrlClicked?" + android.net.Uri.encode("[0,\"buy\"]")));
        scripts = webView.getEvaluatedScripts();
        assertTrue(scripts.get(scripts.size() - 1).startsWith("window.WindVane.onSuccess(\"2\""));

    }

    @Test
    public void aPageSettingAnImageAsItsRightButtonHearsTheAnswer() {
        JKPluginManager.initPlugins();
        WVUCWebView webView = webView(open("https://m.example.com/form"));
        // Answered on a worker, so the four-argument answer() waits for the script that carries
        // token 5.
        String answer = answer(webView, "WebAppInterface", "5", "setNaviBarRightItem", "{\"icon\":\"https://m.example.com/share.png\"}");
        assertTrue(answer, answer.startsWith("window.WindVane.onSuccess(\"5\""));
    }

    @Test
    public void aPagesScanOpensTheScannerAndHearsTheCodeOfAnAlbumPicture() throws Exception {
        JKPluginManager.initPlugins();
        // Granting both permissions up front lets the scan page open its camera and album without
        // a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        BrowserActivity activity = open("https://m.example.com/scan");
        WVUCWebView webView = webView(activity);
        // The scan call starts the scanner page; that intent is read from the application's
        // shadow.
        assertTrue(webView.callJsBridge("hybrid://Scancode:3/scan?{}"));
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BaseScanActivity.class.getName(), page.getComponent().getClassName());
        // the scan page's camera opens; the user picks a picture of a QR code from the album
        BaseScanActivity scan = Robolectric.buildActivity(BaseScanActivity.class, page).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The album button is found by its tag, which is stored as a string resource.
        scan.getWindow().getDecorView().findViewWithTag(scan.getString(R.string.ah_scan_sdk_scan_select_pic_view_tag)).performClick();
        Intent album = shadowOf(scan).getNextStartedActivityForResult().intent;
        // Returns a picture made by BarcodeScannerTest.picture from the album pick. The code in it
        // must come back to the page as the answer to token 3.
        shadowOf(scan).receiveResult(album, Activity.RESULT_OK,
                new Intent().setData(BarcodeScannerTest.picture("page-qr.png", "https://m.example.com/ticket/9")));
        String answer = answer(webView, "3");
        assertTrue(answer, answer.startsWith("window.WindVane.onSuccess(\"3\"") && answer.contains("\"code\":\"https://m.example.com/ticket/9\""));
    }

    /** Makes the call and waits (the gateway answers on a worker) for the script that answers it. */
    private static String answer(WVUCWebView webView, String object, String token, String method, String params) {
        // Builds the bridge URL from its parts, with the params URI-encoded.
        assertTrue(webView.callJsBridge("hybrid://" + object + ":" + token + "/" + method + "?" + android.net.Uri.encode(params)));
        return answer(webView, token);
    }

    /** Waits for the script that answers the call with the token. */
    private static String answer(WVUCWebView webView, String token) {
        // Up to 300 rounds of idling the main looper and sleeping 10 ms, about 3 seconds in all.
        // It returns the first script that contains ("token", so tokens must be unique within one
        // web view. On timeout it returns "", which makes the callers' startsWith and contains
        // checks fail with an empty message.
        for (int i = 0; i < 300; i++) {
            for (String script : webView.getEvaluatedScripts()) {
                if (script.contains("(\"" + token + "\"")) {
                    return script;
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return "";
    }

    @Test
    public void eachRegisteredNameReachesItsPluginAndThePageCanTakeOverBack() {
        JKPluginManager.initPlugins();
        BrowserActivity activity = open("https://m.example.com/plugins");
        WVUCWebView webView = webView(activity);
        // Each row holds the registered name, the action, the raw params and the callback expected
        // in the answer.
        String[][] calls = {
                {"Window", "toast", "[{\"message\":\"hi\"}]", "onSuccess"},
                {"Notification", "toast", "[{\"message\":\"hi\"}]", "onSuccess"},
                {"Notification", "toast", "[{}]", "onFailure"},
                {"AHSourceTrack", "getSourceTrack", "{}", "onSuccess"},
                {"SelvodorBase", "getSourceTrack", "{}", "onSuccess"},
                {"TBDeviceInfo", "getDeviceInfo", "{}", "onSuccess"},
                {"TBBase", "getAppInfo", "{}", "onSuccess"},
                {"WVNative", "isInstall", "{\"packageName\":\"com.example.none\"}", "onSuccess"},
                {"WVNative", "isInstall", "{}", "onFailure"},
                {"TBUserTrackHelper", "toUT", "{\"eventId\":2101,\"pageName\":\"Web\",\"arg1\":\"buy\"}", "onSuccess"},
                {"MtopStatPlugin", "commit", "{\"api\":\"mtop.example.api\",\"success\":true}", "onSuccess"},
                {"MtopWVPlugin", "send", "{\"api\":\"mtop.example.unknown\",\"v\":\"1.0\"}", "onFailure"},
                {"WVUIImagepreview", "show", "{\"images\":[]}", "onFailure"},
        };
        // Tokens are pre-incremented, so the 13 rows use 11 through 23. That stays clear of 30 and
        // 40 used below, and answer() cannot match an older script.
        int token = 10;
        for (String[] call : calls) {
            String script = answer(webView, call[0], String.valueOf(++token), call[1], call[2]);
            if (call[3] != null) {
                assertTrue(call[0] + "." + call[1] + ": " + script, script.contains(call[3]) && script.contains("\"" + token + "\""));
            }
        }

        // an action the plugin does not handle hears "no handler" once it is left unanswered
        assertTrue(webView.callJsBridge("hybrid://Sharecode:30/noSuchAction?{}"));
        // The no-handler answer is posted with a delay, so the looper clock is moved on by exactly
        // that delay for it to fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(WVJsBridge.NO_HANDLER_DELAY_MS));
        List<String> answered = webView.getEvaluatedScripts();
        assertTrue(answered.get(answered.size() - 1).contains("HY_NO_HANDLER"));

        // isJSProcessBack set to 1 tells the bridge that the page handles back itself. The back
        // press should then fire a "back" event into the page instead of finishing the activity.
        webView.callJsBridge("hybrid://SelvodorReg:40/isJSProcessBack?" + android.net.Uri.encode("{\"isJSProcessBack\":1}"));
        activity.onBackPressed();
        List<String> scripts = webView.getEvaluatedScripts();
        assertTrue(scripts.get(scripts.size() - 1).contains("fireEvent(\"back\""));
        assertTrue(!activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "night")
    public void inDarkModeThePageIsToldToPreferDarkColours() {
        BrowserActivity activity = open("https://m.example.com/night");
        assertTrue(webView(activity).getSettings().getUserAgentString().contains("prefers-color-scheme: dark"));
    }
}
