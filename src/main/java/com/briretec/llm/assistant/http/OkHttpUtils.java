package com.briretec.llm.assistant.http;

import android.os.Handler;
import android.os.Looper;

import com.briretec.llm.assistant.http.builder.GetBuilder;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/**
 * A small HTTP helper over OkHttp: build a GET request, run it, and get the callbacks on the main
 * thread. Requests carry a tag so that cancelTag can stop them.
 */
public class OkHttpUtils {
    private static volatile OkHttpUtils sInstance;
    private final OkHttpClient mOkHttpClient;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private OkHttpUtils(OkHttpClient client) {
        mOkHttpClient = client == null ? new OkHttpClient() : client;
    }

    public static OkHttpUtils getInstance() {
        if (sInstance == null) {
            synchronized (OkHttpUtils.class) {
                if (sInstance == null) sInstance = new OkHttpUtils(null);
            }
        }
        return sInstance;
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    void post(Runnable runnable) {
        mMainHandler.post(runnable);
    }

    public static void runOnMain(Runnable runnable) {
        getInstance().post(runnable);
    }

    /** Cancels the queued and running calls made with this tag. */
    public void cancelTag(Object tag) {
        for (Call call : mOkHttpClient.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
        for (Call call : mOkHttpClient.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
    }
}
