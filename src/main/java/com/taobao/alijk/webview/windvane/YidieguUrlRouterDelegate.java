/*
 * Forwards both openUrl overloads unchanged to AHRouter.open, with or without the extra string
 * map.
 */
package com.taobao.alijk.webview.windvane;

import android.content.Context;

import com.briretec.router.core.AHRouter;
import com.uc.alijkwebview.taobao.utils.d;

import java.util.Map;

public class YidieguUrlRouterDelegate implements d {
    @Override
    public void openUrl(Context context, String url) {
        AHRouter.open(context, url);
    }

    @Override
    public void openUrl(Context context, String url, Map<String, String> map) {
        AHRouter.open(context, url, map);
    }
}
