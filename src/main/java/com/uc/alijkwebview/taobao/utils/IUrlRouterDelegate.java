/*
 * Contract for opening a URL from a Context, with or without a map of extra string parameters.
 */
package com.uc.alijkwebview.taobao.utils;

import android.content.Context;

import java.util.Map;

public interface IUrlRouterDelegate {

    public void openUrl(Context context,String url,Map<String,String> extParams);

    public void openUrl(Context context,String url);

}
