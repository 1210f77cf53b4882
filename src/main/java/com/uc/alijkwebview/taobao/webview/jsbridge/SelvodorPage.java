/*
 * Lets a page set the native action bar title through the "setTitle" action unless the current
 * page URL opts out. execute checks the opt-out first and returns false when it is disabled, so
 * the call counts as unhandled. Otherwise setActionBarTitle validates the JSON and the context and
 * answers the callback.
 */
package com.uc.alijkwebview.taobao.webview.jsbridge;

import android.net.Uri;
import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.uc.alijkwebview.common.BaseBrowsActivity;

public class SelvodorPage extends WVApiPlugin {
    public String ACTION_NAME_SET_TITLE            = "setTitle";

    @Override
    public boolean execute(String action, String params, WVCallBackContext callbackContext) {
        if (ACTION_NAME_SET_TITLE.equals(action)  &&  isSetTitleEnable() ) {
            setActionBarTitle(params, callbackContext);
            return true;
        }
        return false;
    }


    /**
     * Only an exact "true" in the disableSetTitle query parameter disables the action. A value of
     * "TRUE", a missing parameter, no web view, an empty URL or any exception while checking all
     * leave it enabled.
     */
    private boolean isSetTitleEnable(){
        try {
            if (mWebView != null  &&  !TextUtils.isEmpty(mWebView.getUrl())) {
                String url = mWebView.getUrl();
                String disableSetTitleStr = Uri.parse(url).getQueryParameter("disableSetTitle");
                return  !"true".equals(disableSetTitleStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }catch (Throwable e){
            e.printStackTrace();
        }
       return  true;
    }
    
    private void setActionBarTitle(String params,WVCallBackContext callbackContext) {
        
        try {
        
            JSONObject json = JSON.parseObject(params);
        
            // Only a hosting BaseBrowsActivity can show the title; other contexts get an error.
            if (json == null || this.mContext == null || !(this.mContext instanceof BaseBrowsActivity)) {
                callbackContext.error("webview not support");
                return;
            }
            
            // An empty string passes this check and is shown as the title.
            if (json.getString("title") != null ) {
                ((BaseBrowsActivity)this.mContext).showActionBar(json.getString("title"));
                callbackContext.success();
            }else {
                callbackContext.error("title cannot be null");
            }
        }catch (Exception e){
            e.printStackTrace();
            callbackContext.error("webview exception");
        }
        
    }


}
