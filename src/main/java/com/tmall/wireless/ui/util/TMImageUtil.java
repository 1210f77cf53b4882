/*
 * Static helpers around the Phenix singleton: clearing its caches, reading a drawable from memory
 * cache, fetching a remote image through the URL strategy, and one-time setup through
 * JKPhenixInitializer. The other helpers all go through Phenix.instance(), which init configures.
 */
package com.tmall.wireless.ui.util;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import com.taobao.phenix.intf.Phenix;
import com.taobao.phenix.intf.event.FailPhenixEvent;
import com.taobao.phenix.intf.event.IPhenixListener;
import com.taobao.phenix.intf.event.SuccPhenixEvent;
import com.taobao.tao.util.ImageStrategyDecider;

public class TMImageUtil {

    private static final String TAG = "TMImageUtil";

    /**
     * Set before the initializer runs, so a failed init is never retried.
     */
    private static boolean isInit = false;

    /**
     * 清除缓存，参数未使用。
     */
    public static void clearFileCache(Object context) {
        Phenix.instance().clearAll();
    }

    /**
     * 清除所有缓存。
     */
    public static void clearAllFileCache() {
        clearFileCache(null);
    }

    public static BitmapDrawable getMemCacheDrawable(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }

        return Phenix.instance().fetchMemCache(uri);
    }

    public static void getRemoteBitmapDrawable(Context context, String url, int width, int height, boolean loadLowImage,
            final LoadImageListener listener) {
        if (TextUtils.isEmpty(url)) {
            // An empty URL returns without calling either listener method.
            return;
        }
        // The URL is rewritten for the requested width and height, so the fetch loads and caches
        // the decided URL, not the one passed in.
        url = ImageStrategyDecider.decideUrl(url, width, height, null);
        Phenix.instance().preloadWithLowImage(loadLowImage)
            .with(context).load(url).memOnly(false)
            .succListener(new IPhenixListener<SuccPhenixEvent>() {
                @Override
                public boolean onHappen(SuccPhenixEvent event) {
                    if(listener != null) {
                        // A success event without a usable bitmap (no drawable, no bitmap, or a
                        // recycled one) is reported as onFail.
                        if (event != null && event.getDrawable() != null && event.getDrawable().getBitmap() != null && !event.getDrawable().getBitmap().isRecycled()) {
                            listener.onSuccess(event.getDrawable());
                        } else {
                            listener.onFail();
                        }
                    }
                    return false;
                }
            }).failListener(new IPhenixListener<FailPhenixEvent>() {
                @Override
                public boolean onHappen(FailPhenixEvent event) {
                    if (listener != null) {
                        listener.onFail();
                    }
                    return false;
                }
            }).fetch();
    }

    public static void init(Context context) {
        if(isInit) {
            return ;
        }
        isInit = true;
        try {
            // A context that is not an Application makes this cast throw ClassCastException; it is
            // caught and printed, and isInit stays true.
            new JKPhenixInitializer().init((Application)context, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface LoadImageListener {
        void onSuccess(BitmapDrawable drawable);
        void onFail();
    }
}
