// Stand-in for ARouter's entry point: builds postcards, completes them from the group tables
// (LogisticsCenter) and opens the activity or hands back the provider each table entry names.
package com.alibaba.android.arouter.launcher;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.exception.NoRouteFoundException;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.utils.TextUtils;

/**
 * Completes a postcard through LogisticsCenter.completion, then returns its provider or starts its
 * activity; unlike ARouter, it runs no interceptors or degrade service, and getInstance works
 * before init.
 */
public final class ARouter {
    private static final String TAG = "ARouter";
    private static final ARouter INSTANCE = new ARouter();
    private static volatile boolean debuggable;
    private static volatile boolean logging;

    public static void init(Application application) {
        LogisticsCenter.init(application);
    }

    public static void openDebug() {
        debuggable = true;
    }

    public static void openLog() {
        logging = true;
    }

    public static ARouter getInstance() {
        return INSTANCE;
    }

    public Postcard build(String path) {
        if (TextUtils.isEmpty(path)) {
            throw new IllegalArgumentException("Route path is empty!");
        }
        return new Postcard(path);
    }

    @SuppressWarnings("unchecked")
    public <T> T navigation(Class<? extends T> service) {
        return (T) LogisticsCenter.providerFor(service);
    }

    /** Opens the postcard's activity or returns its provider; null when the path has no route. */
    public Object navigation(Context context, Postcard postcard, int requestCode) {
        try {
            LogisticsCenter.completion(postcard);
        } catch (NoRouteFoundException e) {
            Log.w(TAG, e.getMessage());
            if (debuggable && context != null) {
                Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
            }
            return null;
        }
        if (logging) {
            Log.i(TAG, "navigation " + postcard.getPath() + " -> " + postcard.getDestination().getName());
        }
        switch (postcard.getType()) {
            case PROVIDER:
                return postcard.getProvider();
            case ACTIVITY:
                startActivity(context != null ? context : LogisticsCenter.getContext(), postcard, requestCode);
                return null;
            default:
                return null;
        }
    }

    /**
     * Starts the activity on the calling thread, where ARouter posts the start to the main thread.
     */
    private static void startActivity(Context context, Postcard postcard, int requestCode) {
        Intent intent = new Intent(context, postcard.getDestination());
        intent.putExtras(postcard.getExtras());
        if (postcard.getFlags() != 0) {
            intent.setFlags(postcard.getFlags());
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (!TextUtils.isEmpty(postcard.getAction())) {
            intent.setAction(postcard.getAction());
        }
        Bundle options = postcard.getOptionsCompat() != null ? postcard.getOptionsCompat().toBundle() : null;
        if (requestCode >= 0 && context instanceof Activity) {
            ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, options);
        } else {
            ContextCompat.startActivity(context, intent, options);
        }
        if (postcard.getEnterAnim() != -1 && postcard.getExitAnim() != -1 && context instanceof Activity) {
            ((Activity) context).overridePendingTransition(postcard.getEnterAnim(), postcard.getExitAnim());
        }
    }
}
