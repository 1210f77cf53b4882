/*
 * Runs SelvodorUIPlugin against a recording IWVWebView whose context is the application, with
 * scripts capturing each answer. The order of calls matters. Before initialize,
 * inputCertificateCode must be answered with onFailure. After initialize with the application and
 * the page, the same action must be answered with onSuccess. An unknown action returns false and
 * adds no script.
 */
package com.taobao.alijk.webview.oldwebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.webview.IWVWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The page's "inputCertificateCode" call reaches the plugin and is answered. */
@RunWith(RobolectricTestRunner.class)
public class SelvodorUIPluginTest {
    /**
     * Indices follow call order: 0 is the answer before initialize and 1 the answer after it.
     */
    private final List<String> scripts = new ArrayList<>();
    private final IWVWebView page = new IWVWebView() {
        @Override
        public Context getContext() {
            return RuntimeEnvironment.getApplication();
        }

        @Override
        public String getUrl() {
            return "https://page.example/activate";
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

    @Test
    public void inputCertificateCodeIsAnsweredAndOtherActionsAreNotHandled() {
        SelvodorUIPlugin plugin = new SelvodorUIPlugin();
        // The same callback, with request id "7", is reused for every call, so each answer script
        // starts with that id.
        WVCallBackContext callback = new WVCallBackContext(page, "7", "SelvodorUIPlugin", "inputCertificateCode");

        // without a context the call fails
        assertTrue(plugin.execute("inputCertificateCode", "{\"code\":\"A1\"}", callback));
        assertTrue(scripts.get(0).startsWith("window.WindVane.onFailure(\"7\""));

        // Gives the plugin its context; the earlier failure depended only on this being absent.
        plugin.initialize(RuntimeEnvironment.getApplication(), page);
        assertTrue(plugin.execute("inputCertificateCode", "{\"code\":\"A1\",\"from\":\"h5\"}", callback));
        assertTrue(scripts.get(1).startsWith("window.WindVane.onSuccess(\"7\""));
        // false means not handled, and no answer is written.
        assertFalse(plugin.execute("unknown", "{}", callback));
        // Exactly the two inputCertificateCode answers were written.
        assertEquals(2, scripts.size());
    }
}
