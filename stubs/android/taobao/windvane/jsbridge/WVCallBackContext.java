// Stand-in for WindVane's callback context (outside web container SDK): answers one bridge call by running the
// page's callback script in the web view (recorded by the stand-in web core).
package android.taobao.windvane.jsbridge;

import android.taobao.windvane.webview.IWVWebView;

import org.json.JSONObject;

public class WVCallBackContext {
    private final IWVWebView webview;
    private final String token;
    private final String objectName;
    private final String methodName;
    private volatile boolean answered;

    public WVCallBackContext(IWVWebView webview, String token, String objectName, String methodName) {
        this.webview = webview;
        this.token = token;
        this.objectName = objectName;
        this.methodName = methodName;
    }

    /** A context the app builds itself around a web view, with no page call behind it. */
    public WVCallBackContext(IWVWebView webview) {
        this(webview, null, null, null);
    }

    public IWVWebView getWebview() {
        return webview;
    }

    public String getToken() {
        return token;
    }

    /** Whether the call has been answered (the bridge then sends no "no handler" of its own). */
    boolean isAnswered() {
        return answered;
    }

    private void answer(String kind, String json) {
        answered = true;
        webview.evaluateJavascript("window.WindVane.on" + kind + "(" + JSONObject.quote(token) + "," + json + ");");
    }

    public void success() {
        success(new WVResult(WVResult.SUCCESS));
    }

    public void success(WVResult result) {
        result.setSuccess();
        success(result.toJsonString());
    }

    public void success(String json) {
        answer("Success", json == null || json.isEmpty() ? new WVResult(WVResult.SUCCESS).toJsonString() : json);
    }

    public void error() {
        error(new WVResult(WVResult.FAIL));
    }

    public void error(WVResult result) {
        error(result.toJsonString());
    }

    /** A result's JSON goes to the page as it is; a plain message goes as a failed result's "msg". */
    public void error(String message) {
        if (message == null || !message.trim().startsWith("{")) {
            WVResult result = new WVResult(WVResult.FAIL);
            result.addData("msg", message);
            message = result.toJsonString();
        }
        answer("Failure", message);
    }

    public void fireEvent(String event, String data) {
        webview.fireEvent(event, data);
    }

    @Override
    public String toString() {
        return objectName + "." + methodName + "#" + token;
    }
}
