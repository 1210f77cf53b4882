/*
 * WindVane plugin that navigates the hosting WVUCWebView. It clears the cache, or posts goBack or
 * goForward to the UI thread when history allows, and returns true only when one of those was
 * done.
 */
package com.uc.alijkwebview.wireless.webview.plugin;

import android.app.Activity;
import android.taobao.windvane.extra.uc.WVUCWebView;
import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVCallBackContext;

import com.uc.alijkwebview.wireless.webview.jsbridge.TMPluginResult.Status;

public class TMWebViewUtilPlugin extends WVApiPlugin {

	@Override
	public boolean execute(String action, String params, WVCallBackContext callbackContext) {
		Status result = Status.NO_RESULT;
		Runnable runnable = null;
		try {
			if (action.equals("clearCache")) {
				((WVUCWebView) mWebView).clearCache(true);
				return true;
			}
			// Nothing is posted when there is no history entry in that direction, so the method
			// then returns false.
			if (action.equals("goBack")) {
				if (((WVUCWebView) mWebView).canGoBack()) {
					runnable = new Runnable() {
						@Override
						public void run() {
							((WVUCWebView) mWebView).goBack();
						}
					};
				}
			} else if (action.equals("goForward")) {
				if (((WVUCWebView) mWebView).canGoForward()) {
					runnable = new Runnable() {
						@Override
						public void run() {
							((WVUCWebView) mWebView).goForward();
						}
					};
				}
			} else if(action.equals("goBackOrForward")) {
				// 未实现，返回false
			}
			if (runnable != null) {
				((Activity) mContext).runOnUiThread(runnable);
				result = Status.OK;
			}
			if (result == Status.OK) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
