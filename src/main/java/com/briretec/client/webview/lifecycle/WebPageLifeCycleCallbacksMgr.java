/*
 * Process-wide dispatcher that forwards page start, finish and error events to every registered
 * listener, in registration order. It extends the listener base class, so the single instance can
 * be handed to anything that expects one listener. The list is guarded by its own monitor for both
 * registration and dispatch. Each listener call is wrapped, so a throwing listener is logged and
 * the rest still run.
 */
package com.briretec.client.webview.lifecycle;

import com.taobao.diandian.util.AHLog;

import java.util.ArrayList;

public class WebPageLifeCycleCallbacksMgr extends WebPageLifeCycleCallbacks{

    private static final String TAG = "WebPageLifeCycleCallbacksMgr";

    /**
     * Holder class: the JVM builds the instance when InnerClass is first initialized, so
     * construction runs once without explicit locking.
     */
    public static class InnerClass {
        static WebPageLifeCycleCallbacksMgr instance = new WebPageLifeCycleCallbacksMgr();
    }

    public static WebPageLifeCycleCallbacksMgr getInstance (){
        return WebPageLifeCycleCallbacksMgr.InnerClass.instance;
    }

    /**
     * Duplicates and null are accepted. A listener added twice is notified twice, and null entries
     * are skipped during dispatch.
     */
    private final ArrayList<WebPageLifeCycleCallbacks> mWebPageLifecycleCallbacks = new ArrayList<>();
    @Override
    public void onPageFinished(String url) {
        // The unlocked size check is only a shortcut; the list is read again under the lock.
        if(mWebPageLifecycleCallbacks != null && mWebPageLifecycleCallbacks.size() > 0){
            synchronized (mWebPageLifecycleCallbacks){
                // Iterates a copy because the monitor is reentrant. A listener that registers or
                // unregisters from inside onPageFinished on this thread therefore does not change
                // the list being walked.
                for (WebPageLifeCycleCallbacks webPageLifeCycleCallbacks:new ArrayList<>(mWebPageLifecycleCallbacks)){
                    if(webPageLifeCycleCallbacks != null){
                        try {
                            webPageLifeCycleCallbacks.onPageFinished(url);
                        }catch (Exception ex){
                            ex.printStackTrace();
                            AHLog.Loge(TAG,"onPageFinished error:"+ex.toString());
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onPageStarted(String url) {
        if(mWebPageLifecycleCallbacks != null && mWebPageLifecycleCallbacks.size() > 0){
            synchronized (mWebPageLifecycleCallbacks){
                for (WebPageLifeCycleCallbacks webPageLifeCycleCallbacks:mWebPageLifecycleCallbacks){
                    if(webPageLifeCycleCallbacks != null){
                        try {
                            webPageLifeCycleCallbacks.onPageStarted(url);
                        }catch (Exception ex){
                            ex.printStackTrace();
                            AHLog.Loge(TAG,"onPageStarted error:"+ex.toString());
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onReceivedError(int errorCode, String description, String failingUrl) {
        if(mWebPageLifecycleCallbacks != null && mWebPageLifecycleCallbacks.size() > 0){
            synchronized (mWebPageLifecycleCallbacks){
                for (WebPageLifeCycleCallbacks webPageLifeCycleCallbacks:mWebPageLifecycleCallbacks){
                    if(webPageLifeCycleCallbacks != null){
                        try {
                            webPageLifeCycleCallbacks.onReceivedError(errorCode, description, failingUrl);
                        }catch (Exception ex){
                            ex.printStackTrace();
                            AHLog.Loge(TAG,"onPageStarted error:"+ex.toString());
                        }
                    }
                }
            }
        }
    }

    public void registerCallbacks(WebPageLifeCycleCallbacks webPageLifeCycleCallbacks){
        synchronized(mWebPageLifecycleCallbacks){
            mWebPageLifecycleCallbacks.add(webPageLifeCycleCallbacks);
        }
    }

    /**
     * ArrayList.remove drops only the first equal entry, so a listener registered twice must be
     * unregistered twice.
     */
    public void unregisterCallbacks(WebPageLifeCycleCallbacks webPageLifeCycleCallbacks){
        synchronized(mWebPageLifecycleCallbacks){
            mWebPageLifecycleCallbacks.remove(webPageLifeCycleCallbacks);
        }
    }

    private WebPageLifeCycleCallbacksMgr(){

    }
}
