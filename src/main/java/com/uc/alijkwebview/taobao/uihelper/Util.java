/*
 * Opens a URL by handing it and the given context to UrlRouterManager.openUrl; the three-argument
 * form forwards to the four-argument one with null extras.
 */
package com.uc.alijkwebview.taobao.uihelper;

import android.content.Context;
import android.os.Bundle;

import com.uc.alijkwebview.taobao.utils.UrlRouterManager;

/**
 * 工具类
 */
@SuppressWarnings("unused")
public class Util {

    /**
     * 根据url跳转
     * @param context 上下文
     * @param url 跳转链接
     */
    public static void openSelvodor(Context context, String url, boolean isBackRoot){
        openSelvodor(context, url, isBackRoot, null);
    }

    public static void openSelvodor(Context context, String url, boolean isBackRoot, Bundle extras){
        UrlRouterManager.openUrl(context,url,null);
    }
}
