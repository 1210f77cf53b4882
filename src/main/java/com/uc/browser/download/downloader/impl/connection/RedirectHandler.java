/*
 * Decides what a 3xx response means for a connection and reports the outcome through at most one
 * CheckRedirectCallback method, counting redirects per handler instance. AbsConnection holds one
 * handler and implements the callback, so a successful check re-executes the request on the new
 * URL.
 */
package com.uc.browser.download.downloader.impl.connection;

import android.text.TextUtils;

import com.uc.browser.download.downloader.DownloadLog;
import com.uc.browser.download.downloader.impl.util.HttpUtil;

import java.net.URI;

public class RedirectHandler {

    public static interface CheckRedirectCallback {
        public void onRedirect(String url);
        public void onRedirectLoop();
        public void onRedirectMax();
        public void onRedirectUrlError(String url);
    }

    public final int MAX_REDIRECT_COUNT = 5;
    private int mCurrentRedirectCount = 0;

    /**
     * execute redirect url replace for request
     * @return boolean indicate whether is in checkRedirect process
     */
    public boolean checkRedirect(int responseCode, String url, String newUrl, CheckRedirectCallback callback) {
        boolean isChecking = false;
        // Any 3xx returns true, even when it ends in an error callback; other codes return false
        // without touching the callback.
        if(responseCode >= 300 && responseCode < 400) {
            isChecking = true;
            if (TextUtils.isEmpty(newUrl)) {
                callback.onRedirectUrlError("");
                return isChecking;
            }
            newUrl = HttpUtil.replaceSpace(newUrl);
            DownloadLog.i("[RedirectHandler] newUrl:" + newUrl);
            // A target that HttpUtil.isValidUrl rejects is resolved against the current url, e.g.
            // base path /a/b with target c gives /a/c; a base that cannot be parsed reports
            // onRedirectUrlError.
            if (! HttpUtil.isValidUrl(newUrl)) {
                try {
                    URI base = URI.create(url);
                    newUrl = base.resolve(newUrl).toString();
                } catch (Exception e) {
                    callback.onRedirectUrlError(newUrl);
                    DownloadLog.e("[RedirectHandler] createUrl error:" + e.getMessage());
                    return isChecking;
                }
            }
            // Only a redirect straight back to the same URL counts as a loop; longer cycles end
            // through the count limit.
            if (url.equals(newUrl)) {
                callback.onRedirectLoop();
                return isChecking;
            }
            // The check runs before the increment, so five redirects are followed and a sixth 3xx,
            // with the count at 5, reports onRedirectMax.
            if(mCurrentRedirectCount >= MAX_REDIRECT_COUNT) {
                callback.onRedirectMax();
                return isChecking;
            }
            
            mCurrentRedirectCount ++;

            callback.onRedirect(newUrl);
            
            DownloadLog.d("[RedirectHandler] cur redirect count:" + mCurrentRedirectCount);
        }
        
        return isChecking;
    };
        
    /**
     * @return the current redirect count 
     */
    public int currentRedirectCount () {
        return mCurrentRedirectCount;
    }
    
    
    public void resetRedirectCount() {
        // AbsConnection.reset() does not call this, so the count carries across redirects until a
        // caller resets it.
        mCurrentRedirectCount = 0;
    }
}
