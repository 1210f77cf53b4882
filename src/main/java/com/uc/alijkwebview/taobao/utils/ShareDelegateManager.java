/*
 * Keeps process-wide share settings: the registered IShareDelegate, which only the first non-null
 * call can set, and default thumbnail and body text, which any caller can overwrite.
 */
package com.uc.alijkwebview.taobao.utils;

import com.taobao.selvodor.GlobalConfig;
import com.uc.alijkwebview.R;

public class ShareDelegateManager {

    private static IShareDelegate mShareDelegate;

    private static String defaultThumb = "https://cdn.example/share-thumb-320.png";
    /**
     * Read from application resources when the class is loaded, so GlobalConfig must already hold
     * the application before this class is first used.
     */
    private static String defaultBody = GlobalConfig.getApplication().getResources().getString(R.string.webview_share_body);

    public static String getDefaultThumb() {
        return defaultThumb;
    }

    public static String getDefaultBody() {
        return defaultBody;
    }

    /**
     * Replaces both defaults unconditionally, null values included.
     */
    public static void setDefaultInfo(String thumb,String body){
        defaultThumb = thumb;
        defaultBody = body;
    }

    public static IShareDelegate getShareDelegate(){
        return mShareDelegate;
    }

    /**
     * First non-null delegate wins; later calls are ignored.
     */
    public static void setShareDelegate(IShareDelegate delegate){
        if (mShareDelegate == null){
            mShareDelegate = delegate;
        }
    }
}
