package com.uc.alijkwebview.wireless.webview.plugin;

import android.content.Context;
import android.content.Intent;
import android.taobao.windvane.extra.uc.WVUCWebView;

import com.uc.alijkwebview.wireless.webview.jsbridge.TMPluginResult;

import org.json.JSONArray;

/**
 * Base class for JS-callable plugins. Lifecycle hooks default to no-ops, and only execute must be
 * implemented.
 */
public abstract class TMJsApiPlugin {
	public Context ctx;
	public WVUCWebView webView;
	public OnJsCallbackListener listener;

	/**
	 * Both flags default to false for every action. Subclasses override them per action.
	 */
	public boolean isSynch(String action) {
		return false;
	}
	public boolean isSecAction(String action) {
		return false;
	}
	
	public void registerJsCallback(OnJsCallbackListener cb){
		listener = cb;
	}
	
	/**
	 * Sends the status code together with the full status/message/keepCallback envelope.
	 */
	public void notifyJsCallback(TMPluginResult callback,String callbackId){
		notifySendJsCallback(callback.getStatus(), callback.getJSONString(), callbackId);
	}
	
	public void notifySendJsCallback(int status, String result,String callbackId) {
		// Without a registered listener, the callback is dropped and nothing is sent.
		if(listener!=null)
			listener.sendJavascript(status, result, callbackId);
	}
	
	public void initialize(Context ctx, WVUCWebView webView) {
		this.ctx = ctx;
		this.webView = webView;
	}
	
	public void onResume(){
		
	}
	public void onPause(){
		
	}
	public void onDestroy(){
		
	}
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		
	}
	public abstract TMPluginResult execute(String action, JSONArray args, String callbackId);
	
	/**
	 * 可以监听这个插件被调用时，执行传递过来的代码字符串。
	 */
	public interface OnJsCallbackListener {
		public void sendJavascript(int status, String result,String callbackId);
	}
}
