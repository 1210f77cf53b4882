/*
 * Hosts a login web page in a browser activity and lets the page report its result through a
 * JavaScript object named "Login". On the first onResume the activity takes the fragment's web
 * view, fixes text zoom at 100, registers LoginJsBridge and tags the user agent. When the page
 * calls loginSuccess with an encryptDrugSessionId, the token is saved through LoginManager,
 * login() is started and the activity finishes. A clearCookie call wipes all web cookies.
 */
package com.taobao.alijk.login;

import android.os.Bundle;
import android.taobao.windvane.extra.uc.WVUCWebView;
import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.briretec.client.uitils.MessageUtils;
import com.taobao.selvodor.webview.BrowserActivity;
import com.taobao.diandian.util.AHLog;
import com.uc.webview.export.WebSettings;

public class LoginWebActivity extends BrowserActivity {

    /**
     * Set on the first onResume and null before that. Once it is non-null, later resumes skip the
     * setup.
     */
    private WVUCWebView mWebView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOptionMenus(new View[]{null});
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mWebView == null) {
            mWebView = getBrowserFragment().getWebView();
            // Text zoom 100 keeps page text at 100 percent whatever the system font scale is.
            mWebView.getSettings().setTextZoom(100);
            LoginJsBridge addWatchBridge = new LoginJsBridge();
            if(mWebView != null) {
                mWebView.addJsObject("Login", addWatchBridge);
            }
            setUA();
        }
    }

    private void setUA(){
        WebSettings webSettings = mWebView.getSettings();
        String ua = webSettings.getUserAgentString();
        // The contains check keeps repeated calls from appending the tag twice. An empty or null
        // agent string is left as it is.
        if(!TextUtils.isEmpty(ua) && !ua.contains("AppName/AH_Inspection"))
            webSettings.setUserAgentString(ua + " AppName/AH_Inspection");
    }


    /**
     * The token is stored before login() runs, and the activity closes only after both calls
     * return.
     */
    private void login(String token) {
        LoginManager.getInstance().saveLoginToken(token);
        LoginManager.getInstance().login();
        finish();
    }

    class LoginJsBridge extends WVApiPlugin {
        private LoginJsBridge() {}

        @Override
        public boolean execute(String action, String params, WVCallBackContext callbackContext) {
            if ("loginSuccess".equals(action)) {
                // token stays null when params is not valid JSON or lacks the key, and in that
                // case the failure toast is shown instead of logging in.
                String token = null;
                try{
                    JSONObject param = JSON.parseObject(params);
                    token = param.getString("encryptDrugSessionId");
                }catch(Exception e){
                    AHLog.Loge(TAG, "get encryptDrugSessionId error:" + e.getMessage());
                }
                if(!TextUtils.isEmpty(token)){
                    login(token);
                }else{
                    MessageUtils.showToast("登录失败");
                }
                // The page gets a success callback whether or not a token was found.
                callbackContext.success();
                return true;
            } else if ("clearCookie".equals(action)) {
                CookieManager.getInstance().removeAllCookie();
                callbackContext.success();
                return true;
            }
            // Every action other than loginSuccess and clearCookie returns false.
            return false;
        }

    }


}
