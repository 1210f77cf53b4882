/*
 * Routes WebView URL opens through AHRouter. The variant that carries native metadata also forces
 * the hideNaviBarRightItem query flag onto the URL before routing it.
 */
package com.briretec.inspect.windvane;

import android.content.Context;
import android.net.Uri;

import com.briretec.router.core.AHRouter;
import com.uc.alijkwebview.taobao.utils.IUrlRouterDelegate;

import java.util.Map;

public class AHInspectUrlRouterDelegate implements IUrlRouterDelegate {

    @Override
    public void openUrl(Context context, String url) {
        AHRouter.open(context, url);
    }

    @Override
    public void openUrl(Context context, String url, Map<String, String> nativeMeta) {
        if (!url.contains("hideNaviBarRightItem")) {
            try {
                Uri.Builder builder = Uri.parse(url).buildUpon();
                builder.appendQueryParameter("hideNaviBarRightItem", "1");
                url = builder.build().toString();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        AHRouter.open(context, url, nativeMeta);
    }
}
