package com.uc.alijkwebview.taobao.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.taobao.windvane.extra.uc.WVUCWebView;
import android.view.View;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.taobao.selvodor.webview.BrowserActivity;
import com.uc.alijkwebview.R;
import com.uc.alijkwebview.taobao.webview.jsbridge.JKPluginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BrowserFragmentTest {
    private static final String PAGE = "https://m.example.com/article?id=7&enablePullToRefresh=1";

    private BrowserActivity open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("from", "home");
        ActivityController<BrowserActivity> controller = Robolectric.buildActivity(BrowserActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static CommonWVUCWebView webView(BrowserActivity activity) {
        return activity.findViewById(R.id.common_uc_webview);
    }

    @Test
    public void theFragmentLoadsTheRoutedUrlWithItsArgumentsAndTheAppUserAgent() {
        BrowserActivity activity = open(PAGE);
        CommonWVUCWebView webView = webView(activity);
        List<String> loaded = webView.getLoadedUrls();
        assertEquals(1, loaded.size());
        assertTrue(loaded.get(0), loaded.get(0).startsWith(PAGE) && loaded.get(0).contains("from=home"));
        assertTrue(webView.getSettings().getUserAgentString().contains("(BrireTecClient(alihealthclient))"));
        SmartRefreshLayout refresh = activity.findViewById(R.id.refreshLayout);
        assertTrue("enablePullToRefresh=1 turns pulling on", refresh.isEnableRefresh());

        webView.getWebChromeClient().onReceivedTitle(webView, "Article title");
        TextView title = activity.findViewById(R.id.fd_title);
        assertEquals("Article title", title.getText().toString());
    }

    @Test
    public void nonHttpLinksAndPdfsLeaveThePageAndALoadErrorShowsTheErrorView() {
        BrowserActivity activity = open("https://m.example.com/list");
        CommonWVUCWebView webView = webView(activity);
        CommonUCWebViewClient client = (CommonUCWebViewClient) webView.getWebViewClient();

        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:10086"));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals("tel:10086", dial.getDataString());
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://files.example.com/guide.pdf"));
        assertEquals("https://files.example.com/guide.pdf", shadowOf(activity).getNextStartedActivity().getDataString());
        client.shouldOverrideUrlLoading(webView, "https://m.example.com/next");
        assertNull("an ordinary link stays in the page", shadowOf(activity).getNextStartedActivity());

        client.onReceivedError(webView, -2, "net::ERR_NAME_NOT_RESOLVED", "https://m.example.com/list");
        assertTrue(webView.getWvUIModel().isErrorShow());
        TextView line1 = activity.findViewById(R.id.ah_text_line1);
        assertNotNull(line1);
        assertEquals(activity.getString(R.string.webview_net_error_title), line1.getText().toString());
        assertEquals(View.VISIBLE, line1.getVisibility());
    }

    @Test
    public void registeredPluginsAnswerThePageInTheBrowser() {
        JKPluginManager.initPlugins();
        BrowserActivity activity = open("https://m.example.com/form");
        WVUCWebView webView = webView(activity);

        assertTrue(webView.callJsBridge("hybrid://SelvodorPage:1/setTitle?" + android.net.Uri.encode("{\"title\":\"From page\"}")));
        List<String> scripts = webView.getEvaluatedScripts();
        assertTrue(scripts.toString(), scripts.get(scripts.size() - 1).startsWith("window.WindVane.onSuccess(\"1\""));
        assertEquals("From page", ((TextView) activity.findViewById(R.id.fd_title)).getText().toString());

        assertTrue(webView.callJsBridge("hybrid://TBSPage:2/ctrlClicked?" + android.net.Uri.encode("[0,\"buy\"]")));
        scripts = webView.getEvaluatedScripts();
        assertTrue(scripts.get(scripts.size() - 1).startsWith("window.WindVane.onSuccess(\"2\""));

        assertTrue(webView.callJsBridge("hybrid://Scancode:3/scan?{}"));
        scripts = webView.getEvaluatedScripts();
        assertTrue(scripts.get(scripts.size() - 1).contains("onFailure(\"3\""));
    }
}
