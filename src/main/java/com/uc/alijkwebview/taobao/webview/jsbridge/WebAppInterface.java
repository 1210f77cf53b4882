/*
 * Handles JavaScript bridge calls from web pages and turns them into changes to the hosting
 * screen's action bar, title and status bar. execute first offers each call to an optional static
 * interceptor. If that declines, it dispatches on the action name to private handlers. Each
 * handler parses the JSON parameter string and reports back through the callback context. Handlers
 * act only when the plugin's context is the expected activity type. The title handler is also
 * skipped when the page URL carries disableSetTitle=true.
 */
package com.uc.alijkwebview.taobao.webview.jsbridge;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.util.ImageTool;
import android.taobao.windvane.webview.IWVWebView;
import android.text.TextUtils;

import androidx.appcompat.app.ActionBar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.briretec.client.base.AHBaseActivity;
import com.taobao.selvodor.webview.BrowserActivity;

/**
 * WebApp和native交互接口
 */
public class WebAppInterface extends WVApiPlugin {

	/**
	 * Lets other code claim bridge actions before the built-in ones; returning true stops execute
	 * from handling the action itself.
	 */
	public static interface IWebAppInterceptor{
		boolean intercept(String action, String param, WVCallBackContext context);
	}

	/**
	 * Static, so one interceptor is shared by every plugin instance and stays until replaced; null
	 * means no interception.
	 */
	static IWebAppInterceptor iWebAppInterceptor;

	public static void setIWebAppInterceptor(IWebAppInterceptor iWebAppInterceptor){
		WebAppInterface.iWebAppInterceptor = iWebAppInterceptor;
	}



	@Override
	public boolean execute(String action, String param, WVCallBackContext context) {
		// The interceptor runs before any built-in action, so returning true for a built-in name
		// replaces that action.
		if(iWebAppInterceptor != null && iWebAppInterceptor.intercept(action,param,context)){
			return true;
		}

		if("setNaviBarRightItem".equals(action)){
			setNaviBarRightItem(param, context );
			return true;
		}else if("clearNaviBarRightItem".equals(action)){
			clearNaviBarRightItem(context );
			return true;
		}else if("hideNaviBarRightItem".equals(action)){
			hideNaviBarRightItem(context );
			return true;
		}else if("setNaviBarHidden".equals(action)){
			setNaviBarHidden(param, context );
			return true;
		}else if("setCustomPageTitle".equals(action)){
			// When titles are disabled, the call still counts as handled, but the callback
			// receives neither success nor error.
			if(isSetTitleEnable()){
				setActionBarTitle(param, context);
			}
			return true;
		}else if("pop".equals(action)){
			// pop finishes the hosting activity, then reaches the final return false and sends no
			// callback.
			if (mContext != null && mContext instanceof Activity) {
				((Activity)mContext).finish();
			}
		}
		return false;
	}
	
	/*
		页面 URL 带参数 disableSetTitle=true 时，禁止 H5 设置标题
	 */
	private boolean isSetTitleEnable() {
		// Reads the current page URL's query. A URL ending in ?disableSetTitle=true returns false;
		// any other value or a missing parameter keeps titles enabled. Parse failures are logged
		// and also keep titles enabled.
		try {
			if (this.mWebView != null && !TextUtils.isEmpty(mWebView.getUrl())) {
                Uri url = Uri.parse(mWebView.getUrl());
                String disableSetTitle = url.getQueryParameter("disableSetTitle");
                if ("true".equals(disableSetTitle)) {
                	return false;
                }
            }
		} catch (Exception e) {
			e.printStackTrace();
		}catch (Throwable e){
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * 设置Actionbar右按钮文字或图标
	 * @param param
	 * @param context
	 */
	private void setNaviBarRightItem(String param, WVCallBackContext context) {
		JSONObject jsonObject = JSON.parseObject(param);
		if (jsonObject != null) {
			if (mContext != null && mContext instanceof BrowserActivity) {
				// Accepts either a title text or an icon; a non-empty title takes precedence over
				// the icon.
				String title = jsonObject.getString("title");
				String iconUrl =jsonObject.getString("icon");
				// When both are missing, the error is sent and neither later branch runs. An empty
				// title with no icon gets no callback at all.
				if(title==null && iconUrl ==null){
					context.error("参数不合法");
				}
				if (!TextUtils.isEmpty(title)) {
					((BrowserActivity)mContext).setActionBarRightText(jsonObject.getString("title"));
					context.success();
				}else if(iconUrl != null){
					BrowserActivity browserActivity = (BrowserActivity)mContext;
					// With fromNative "true", the icon value is looked up as a drawable resource
					// name in this app's package. A name that doesn't resolve (id 0) leaves the
					// button unchanged but still reports success. Otherwise ImageTool converts the
					// string, and a null result is ignored.
					if ("true".equals(jsonObject.getString("fromNative"))) {
							int resId = mContext.getResources().getIdentifier(iconUrl, "drawable", mContext.getPackageName());
							if (resId != 0) {
								browserActivity.setActionBarRightDrawable(mContext.getResources().getDrawable(resId));
							}
					} else {
						Drawable icon = ImageTool.toDrawable(mContext.getResources(), iconUrl);
						if (icon != null) {
							browserActivity.setActionBarRightDrawable(icon);
						}
					}
					context.success();
				}
			}
		}
	}
	/**
	 * 删除ActionBar右按钮
	 * @param context
	 */
	private void clearNaviBarRightItem(WVCallBackContext context) {
		// Any context other than the browser activity gets an error callback; the same check
		// guards hideNaviBarRightItem.
		if (mContext != null && mContext instanceof BrowserActivity) {
			((BrowserActivity)mContext).clearActionBarRight();
			context.success();
		}else {
			context.error();
		}
	}

	/**
	 * 隐藏ActionBar右按钮
	 * @param context
	 */
	private void hideNaviBarRightItem(WVCallBackContext context) {
		if (mContext != null && mContext instanceof BrowserActivity) {	
			((BrowserActivity)mContext).hideActionBarRight();
			context.success();
		}else {
			context.error();
		}
	}

	/**
	 * 设置actionbar是否显示
	 * @param param
	 * @param context
	 */
	private void setNaviBarHidden(String param, WVCallBackContext context) {
		try {
			JSONObject jsonObject = JSON.parseObject(param);
			if (jsonObject != null) {
				if (mContext != null && mContext instanceof BrowserActivity) {
					String hidden = jsonObject.getString("hidden");
					String statusBarHiddenForAndroid = jsonObject.getString("statusBarHiddenForAndroid");
					// Only the string "1" hides the bar; any other or missing hidden value shows
					// it. The status bar is hidden only when hidden and statusBarHiddenForAndroid
					// are both "1". On the show path it is shown again unless
					// statusBarHiddenForAndroid is "1".
					if("1".equals(hidden) ){
						((BrowserActivity)mContext).hideActionBar();
						if("1".equals(statusBarHiddenForAndroid) ){
							((BrowserActivity)mContext).hideStatusBar();
						}
						context.success();
					}else {
						ActionBar actionBar =((BrowserActivity)mContext).getSupportActionBar();
						if (actionBar != null){
							AHBaseActivity.disableShowHideAnimation(actionBar);
							actionBar.show();
							if(!"1".equals(statusBarHiddenForAndroid) ){
								((BrowserActivity)mContext).showStatusBar();
							}
							context.success();
						}else {
							context.error("webview not support");
						}
					}
				}else {
					context.error("webview not support");
				}
			}else {
				context.error("webview not support");	
			}
		}catch (Exception e){
			// Any exception, such as malformed JSON, is logged and reported as "webview
			// exception".
			e.printStackTrace();
			context.error("webview exception");
		}
	}

	/**
	 * 设置标题
	 * @param param
	 * @param context
	 */
	private void setActionBarTitle(String param, WVCallBackContext context) {
		try {
			JSONObject jsonObject = JSON.parseObject(param);
			if (jsonObject != null) {
				// This accepts any AHBaseActivity, not only the browser activity. A missing or
				// JSON-null title is rejected, but an empty string is passed on.
				if (mContext != null && mContext instanceof AHBaseActivity) {
					if(jsonObject.getString("title")!=null) {
						((AHBaseActivity) mContext).showActionBar(jsonObject.getString("title"));
						context.success();
					}else {
						context.error("title cannot be null");
					}
				}else {
					context.error("webview not support");
				}
			}else {
				context.error("webview not support");
			}
		}catch (Exception e){
			e.printStackTrace();
			context.error("webview exception");
		}
	}
}
