/*
 * Base class for JavaScript bridge plugins run by WindVane. WindVane calls the string-based
 * execute, which lazily initializes ctx and webView, parses params into a JSONArray and passes it
 * to the subclass's abstract execute. It then reports the returned TMPluginResult through the
 * callback as success or error. Separately, notifyJsCallback pushes a result through a registered
 * OnJsCallbackListener, and without a listener the result goes nowhere.
 */
package com.uc.alijkwebview.wireless.webview.plugin;

import android.content.Context;
import android.content.Intent;
import android.taobao.windvane.extra.uc.WVUCWebView;
import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVCallBackContext;

import com.uc.alijkwebview.wireless.webview.jsbridge.TMPluginResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONTokener;

public abstract class TMJsApiPlugin extends WVApiPlugin {
	public Context ctx;
	public WVUCWebView webView;
	public OnJsCallbackListener listener;

	public boolean isSynch(String action) {
		return false;
	}
	public boolean isSecAction(String action) {
		return false;
	}
	
	public void registerJsCallback(OnJsCallbackListener cb){
		listener = cb;
	}
	
	public void notifyJsCallback(TMPluginResult callback,String callbackId){
		notifySendJsCallback(callback.getStatus(), callback.getJSONString(), callbackId);
	}
	
	public void notifySendJsCallback(int status, String result,String callbackId) {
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
	/**
	 * Implementations must return a non-null result, because the WindVane entry point reads its
	 * status without a null check.
	 */
	public abstract TMPluginResult execute(String action, JSONArray args, String callbackId);

	/**
	 * How WindVane, where JKPluginManager registers these plugins, reaches them: params is the
	 * JSON array of arguments (a single value is taken as the only argument), and the result's
	 * message answers the call, as success for OK and as failure otherwise.
	 */
	@Override
	public boolean execute(String action, String params, WVCallBackContext callback) {
		// ctx doubles as the initialized flag; webView stays null when the host view is not a
		// WVUCWebView.
		if (ctx == null) {
			initialize(mContext, mWebView instanceof WVUCWebView ? (WVUCWebView) mWebView : null);
		}
		JSONArray args = new JSONArray();
		try {
			// Examples: "[1,\"a\"]" gives two arguments, "5" gives [5], null or "" gives an empty
			// array, and text the tokener rejects becomes the single raw-string argument.
			Object value = params == null || params.isEmpty() ? null : new JSONTokener(params).nextValue();
			if (value instanceof JSONArray) {
				args = (JSONArray) value;
			} else if (value != null) {
				args.put(value);
			}
		} catch (JSONException e) {
			args.put(params);
		}
		TMPluginResult result = execute(action, args, callback.getToken());
		if (result.getStatus() == TMPluginResult.Status.OK.ordinal()) {
			callback.success(result.getMessage());
		} else {
			callback.error(result.getMessage());
		}
		// Returns true for every action, ERROR results included, since failure is reported through
		// callback.error instead.
		return true;
	}
	
	/**
	 * 可以监听这个插件被调用时，执行传递过来的代码字符串。
	 */
	public interface OnJsCallbackListener {
		public void sendJavascript(int status, String result,String callbackId);
	}
}
