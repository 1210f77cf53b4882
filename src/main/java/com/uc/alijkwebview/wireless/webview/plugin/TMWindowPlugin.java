/*
 * Lets page JavaScript control the hosting BrowserActivity window: back, toast, progress dialog,
 * action bar title and visibility, screen orientation and the WebView layer type. Each branch
 * posts its UI work to the activity's UI thread and reports OK. Any action that is unknown, or
 * whose precondition fails, falls through to ERROR. Most branches check that ctx is a
 * BrowserActivity and skip the UI work otherwise, while the three title actions cast it directly.
 * The progress dialog is kept in a field so hideProgress can dismiss the dialog an earlier
 * showProgress created.
 */
package com.uc.alijkwebview.wireless.webview.plugin;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;
import android.view.View;

import com.briretec.client.uitils.MessageUtils;
import com.taobao.selvodor.webview.BrowserActivity;
import com.uc.alijkwebview.wireless.webview.jsbridge.TMPluginResult;
import com.uc.alijkwebview.wireless.webview.jsbridge.TMPluginResult.Status;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 控制页面窗口，如标题、progress
 */
public class TMWindowPlugin extends TMJsApiPlugin {

	private static final String ACTION_BACK = "back";
	
    /** 隐藏进度条 */
	private static final String ACTION_HIDEPROGRESS = "hideProgress";
    /** 显示进度条，可传入提示文案 */
	private static final String ACTION_SHOWPROGRESS = "showProgress";
	
	private static final String ACTION_SETTITLE = "setTitle";
	
	private static final String ACTION_SHOW_TITLE = "showTitle";
	
	private static final String ACTION_HIDE_TITLE = "hideTitle";
	
	 /** 横屏 */
	private static final String ACTION_SCREEN_LANDSCAPE = "landscape";
	 /** 竖屏 */
	private static final String ACTION_SCREEN_PORTRAIT = "portrait";
	
	/** toast提示 */
	private static final String ACTION_TOAST = "toast";
	private static final String ACTION_DISABLE_REFRESH = "disableRefresh";
	
	/** 开关WebView硬件加速 */
	private static final String ACTION_OPEN_HARDWAREACCELERATED = "openHardwareAccelerated";
	
	/**
	 * Created lazily by showProgress and cleared by hideProgress; both touch it only inside
	 * UI-thread runnables, so access stays on one thread.
	 */
	private ProgressDialog mProgressDialog;
	
    
	@Override
	public TMPluginResult execute(String action, JSONArray args,
			String callbackId) {
		TMPluginResult res = null;
		if (action.equals(ACTION_BACK)) {
			// back reports OK whether or not ctx is a BrowserActivity.
			if(ctx instanceof BrowserActivity) {
				( (BrowserActivity) ctx).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// 空操作
					}
				});
			}
			res = new TMPluginResult(Status.OK);
		} else if (action.equals(ACTION_TOAST)){
			// Takes a first argument like {"text":"Hi","duration":0}. A duration of 0 or below
			// becomes 2000, and an empty text shows nothing yet still returns OK. OK is set only
			// when the argument is a JSON object and ctx is a BrowserActivity.
			if(args!=null && args.length() > 0){
				final JSONObject obj = args.optJSONObject(0);
		    	if(obj!=null){
        			if(ctx instanceof BrowserActivity) {
        				( (BrowserActivity) ctx).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								final String text = obj.optString("text");
								int duration = obj.optInt("duration");
								if(duration<=0) duration = 2000;
								if(!TextUtils.isEmpty(text))
									MessageUtils.showToast(text, duration);
							}
						});
			    		res = new TMPluginResult(Status.OK);
	    			}
		    	}
			}
		} else if (action.equals(ACTION_HIDEPROGRESS) ){
			// Dismissing when no dialog exists does nothing, and OK is returned regardless.
			if(ctx instanceof BrowserActivity) {
				( (BrowserActivity) ctx).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(mProgressDialog != null){
							mProgressDialog.dismiss();
							mProgressDialog = null;
						}
					}
				});
			}
			res = new TMPluginResult(Status.OK);
		} else if(action.equals(ACTION_SHOWPROGRESS)){
			// Without an argument the dialog shows an empty message; a repeated call reuses the
			// same dialog and only replaces its text.
			String message = "";
			if(args != null && args.length() > 0){ //包含提示文案参数。
				message = args.optString(0);
			}
			final String finalText = message;
			if(ctx instanceof BrowserActivity) {
				( (BrowserActivity) ctx).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(mProgressDialog == null){
							mProgressDialog = new ProgressDialog(ctx);
						}
						mProgressDialog.setMessage(finalText);
						mProgressDialog.show();
					}
				});
			}
			res = new TMPluginResult(Status.OK);
		} else if (action.equals(ACTION_SETTITLE)){
			// An empty argument list leaves res null, which gives ERROR. ctx is cast without an
			// instanceof check, so the title branches throw ClassCastException for any other
			// context.
			if(args.length() > 0){
				final String text = args.optString(0);
				( (BrowserActivity) ctx).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(((BrowserActivity) ctx).getActionBar() != null){
							((BrowserActivity) ctx).getActionBar().setTitle(text);
						}
					}
				});
				res = new TMPluginResult(Status.OK);	
			}
		}else if (action.equals(ACTION_SHOW_TITLE)){
			( (BrowserActivity) ctx).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// A missing action bar is skipped silently, but OK is still returned.
					if(((BrowserActivity) ctx).getActionBar() != null){
						((BrowserActivity) ctx).getActionBar().show();
					}
				}
			});
			res = new TMPluginResult(Status.OK);
		}else if (action.equals(ACTION_HIDE_TITLE)){
			( (BrowserActivity) ctx).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(((BrowserActivity) ctx).getActionBar() != null){
						((BrowserActivity) ctx).getActionBar().hide();
					}
				}
			});
			res = new TMPluginResult(Status.OK);
		} else if (action.equals(ACTION_SCREEN_LANDSCAPE)){
			// Orientation requests report OK even when ctx is not a BrowserActivity and nothing
			// changes.
			if(ctx instanceof BrowserActivity) {
				( (BrowserActivity) ctx).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						((BrowserActivity) ctx).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					}
				});
			}
			res = new TMPluginResult(Status.OK);
		} else if (action.equals(ACTION_SCREEN_PORTRAIT)){
			if(ctx instanceof BrowserActivity) {
				( (BrowserActivity) ctx).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						((BrowserActivity) ctx).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					}
				});
			}
			res = new TMPluginResult(Status.OK);
		} else if (action.equals(ACTION_DISABLE_REFRESH)){
			// disableRefresh is acknowledged with OK without changing anything.
			res = new TMPluginResult(Status.OK);
		} else if (action.equals(ACTION_OPEN_HARDWAREACCELERATED)){
			boolean open = false;
			// optBoolean treats a missing or non-boolean argument as false. true selects
			// LAYER_TYPE_NONE and false selects LAYER_TYPE_SOFTWARE on webView, the field set by
			// initialize.
			if(args != null && args.length() > 0){
				open = args.optBoolean(0);
			}
			final boolean finalFlag = open;
			if(ctx instanceof BrowserActivity) {
				( (BrowserActivity) ctx).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(finalFlag)
							webView.setLayerType(View.LAYER_TYPE_NONE, null);
						else
							webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

					}
				});
				// Unlike the orientation actions, this OK depends on ctx being a BrowserActivity.
				res = new TMPluginResult(Status.OK);
			}
		}
		// Covers unknown actions and branches whose argument or context checks failed.
		if(res == null){
			res = new TMPluginResult(Status.ERROR);
		}
		return res;
	}

	
	
	@Override
	public boolean isSecAction(String action) {
		return false;
	}
}
