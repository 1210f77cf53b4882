/*
 * Customises the base web chrome client for browser pages. JS prompt messages are first offered to
 * a bridge helper. Geolocation prompts are answered from a permission check on the hosting
 * Activity, and received titles are decorated and pushed into a BrowserActivity when possible.
 * File-chooser requests from every overload go to one file-choosing helper, created on first use,
 * and the hosting screen must forward its onActivityResult here so that helper can deliver the
 * picked files.
 */
package com.uc.alijkwebview.taobao.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.taobao.windvane.extra.uc.WVUCWebChromeClient;
import android.taobao.windvane.util.TaoLog;
import android.webkit.ValueCallback;

import com.briretec.ahpermission.security.PermissionSecurity;
import com.taobao.selvodor.webview.BrowserActivity;
import com.taobao.diandian.util.AHLog;
import com.uc.alijkwebview.taobao.utils.JKFileChooseUtil;
import com.uc.alijkwebview.taobao.utils.TMBridgeUtil;
import com.uc.alijkwebview.taobao.utils.TMTitleDecorator;
import com.uc.webview.export.GeolocationPermissions;
import com.uc.webview.export.JsPromptResult;
import com.uc.webview.export.WebChromeClient;
import com.uc.webview.export.WebView;

public class BrowserWebChromeClient extends WVUCWebChromeClient {
    private static final String TAG = "BrowserWebChromeClient";

    /**
     * Stays null until an openFileChooser overload runs with a non-null context, so
     * onActivityResult does nothing before any chooser has been opened.
     */
    private JKFileChooseUtil mFileChooseUtil;

    private TMTitleDecorator tmTitleDecorator = new TMTitleDecorator();

    public BrowserWebChromeClient(Context context) {
        super(context);
    }

    /**
     * The owning screen must call this with its activity result; without it the chooser callback
     * handed to the helper is never completed.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (mFileChooseUtil != null) {
            mFileChooseUtil.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        // When the context is not an Activity the callback is not invoked at all. The third
        // argument false means the decision is not retained, so the origin is asked again next
        // time.
        if (mContext != null && mContext instanceof Activity) {
            if (PermissionSecurity.get().canRequestPermission((Activity)mContext, new String[]{"android.permission.ACCESS_FINE_LOCATION"})) {
                callback.invoke(origin, true, false);
            } else {
                callback.invoke(origin, false, false);
            }
        }
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
            JsPromptResult result) {
        // When the bridge helper handles the message, the prompt is cancelled and true tells the
        // WebView the dialog was consumed, so no prompt box appears; otherwise the base class
        // handles it as usual.
        if (TMBridgeUtil.invokeJsInterface(mContext, view, message)) {
            result.cancel();
            return true;
        }
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        AHLog.Logi(TAG, "onReceivedTitle:" + title);

        // The decorated title is used in both branches; a null title skips the activity and goes
        // to the base class with whatever the decorator returns for null.
        String decoratedTitle = tmTitleDecorator.decorateTitle(title);

        AHLog.Logi(TAG, "decorateTitle:" + decoratedTitle);

        if (mContext != null && (mContext instanceof BrowserActivity) && title != null) {
            ((BrowserActivity) mContext).setTitle(decoratedTitle);
        } else {
            super.onReceivedTitle(view, decoratedTitle);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> uriCallback,
            WebChromeClient.FileChooserParams fileChooserParams) {
        // Returning true claims the request, so the callback must later be completed through the
        // file helper via onActivityResult.
        openFileChooser(uriCallback, fileChooserParams.getAcceptTypes());
        return true;
    }

    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
        TaoLog.d("openFileChooser", "" + acceptType);
        if (mContext != null) {
            if (mFileChooseUtil == null) {
                mFileChooseUtil = new JKFileChooseUtil(mContext);
            }

            // Single-file path, reached by the older callback forms below.
            mFileChooseUtil.selectFile(valueCallback, acceptType);
        }

    }

    /**
     * Multi-file path used by onShowFileChooser; the accept types are passed through unchanged.
     */
    public void openFileChooser(ValueCallback<Uri[]> valueCallback, String[] acceptTypes) {
        TaoLog.d("openFileChooser", acceptTypes + "");
        if (mContext != null) {
            if (mFileChooseUtil == null) {
                mFileChooseUtil = new JKFileChooseUtil(mContext);
            }

            mFileChooseUtil.selectFiles(valueCallback, acceptTypes);
        }

    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        // The oldest callback form carries no accept type, so an empty string is passed.
        openFileChooser(uploadMsg, "");
    }

    /**
     * The capture hint is dropped; only the accept type reaches the helper.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        openFileChooser(uploadMsg, acceptType);
    }

}
