/*
 * Sets up the PHA SDK for the application and registers its JavaScript bridge with WindVane.
 * initialize is the only public entry point: it builds a PHAAdapter from environment options, a
 * web view factory, a data prefetch factory and a thread handler, then passes it to PHASDK.setup.
 * The thread handler routes all posted work to one lazily created static pool.
 */
package com.uc.alijkwebview.pha;

import android.app.Application;
import android.content.Context;
import android.taobao.windvane.jsbridge.WVPluginManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.taobao.selvodor.webview.AHWebViewInit;
import com.taobao.pha.core.IConfigProvider;
import com.taobao.pha.core.PHAAdapter;
import com.taobao.pha.core.PHASDK;
import com.taobao.pha.core.concurrent.IThreadHandler;
import com.taobao.pha.core.mtop.IDataPrefetchHandler;
import com.taobao.pha.core.phacontainer.IDataPrefetchFactory;
import com.taobao.pha.core.ui.view.IWebView;
import com.taobao.pha.core.ui.view.IWebViewFactory;
import com.taobao.pha.webview.TBWebView;
import com.uc.alijkwebview.pha.js.TBPHAJSBridge;
import com.uc.alijkwebview.pha.prefetch.MtopPrefetchHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class PHAInitializer {
    private static final String TAG = "PHAInitializer";
    private static ExecutorService executorService;

    /**
     * Builds a fresh map on each call; appName comes from the AHWebViewInit app tag.
     */
    private static Map<String, String> getEnvironmentOptions() {
        Map<String, String> options = new HashMap<>();
        options.put("appGroup", "AliApp");
        options.put("appName", AHWebViewInit.getInstance().getAppTag());

        return options;
    }

    /**
     * Synchronized, so concurrent first calls still create only one pool.
     */
    private static synchronized ExecutorService getExecutorService() {
        if (executorService == null) {
            // Extra threads beyond the 4 core threads start only once the 1024-slot queue is full.
            // With 20 threads busy and the queue full, a submit throws RejectedExecutionException.
            // Idle extra threads exit after 60 seconds.
            executorService = new ThreadPoolExecutor(
                4,     //核心线程数
                20,     //最大线程数
                60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(1024),
                new ThreadFactory() {
                    // Starts at 1, so threads are named "Boot Thread #1", "#2" and so on.
                    private final AtomicInteger mCount = new AtomicInteger(1);

                    @Override
                    public Thread newThread(Runnable r) {
                        return new Thread(r, "Boot Thread #" + mCount.getAndIncrement());
                    }
                }
            );
        }
        return executorService;
    }

    public static void initialize(Application application) {
        // Repeated calls do nothing once the SDK reports itself initialized.
        if (!PHASDK.isInitialized()) {
            System.currentTimeMillis();

            PHAAdapter adapter = new PHAAdapter.Builder()
                .setPHAEnvironmentOptions(getEnvironmentOptions())
                .setWebViewFactory(new IWebViewFactory() {
                    @Override
                    public IWebView createWebView(@NonNull Context context, @Nullable String s) {
                        // The second argument is ignored; each call returns a new TBWebView.
                        return new TBWebView(context);
                    }
                })
                .setDataPrefetchFactory(new IDataPrefetchFactory() {
                    @Override
                    public IDataPrefetchHandler createDataPrefetchHandler(String type) {
                        // Only the "mtop" type gets a handler; any other type, or null, yields
                        // null.
                        if ("mtop".equals(type)) {
                            return new MtopPrefetchHandler();
                        }
                        return null;
                    }
                })
                .setThreadHandler(new IThreadHandler() {
                    @Override
                    public Future<?> post(Runnable runnable) {
                        // Both overloads share the same pool, so Runnable and Callable work
                        // compete for its threads and queue.
                        return getExecutorService().submit(runnable);
                    }

                    @Override
                    public <T> Future<T> post(Callable<T> task) {
                        return getExecutorService().submit(task);
                    }
                })
                .build();
            // The adapter must be fully built before this call.
            PHASDK.setup(application, adapter, new IConfigProvider.DefaultConfigProvider() {
            });

            // The same bridge class is registered under two names, so scripts calling either name
            // reach it.
            WVPluginManager.registerPlugin("PHAJSBridge", TBPHAJSBridge.class);
            WVPluginManager.registerPlugin("PHABridge", TBPHAJSBridge.class);
        }
    }
}
