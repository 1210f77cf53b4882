/*
 * Downloads images for the Phenix loader through a DegradableNetwork client. Each request is built
 * from the URL, optional extras and the timeouts stored earlier by connectTimeout and readTimeout.
 * It is sent asynchronously, and the caller's finish callback receives the response through an
 * MtopResponseListener.
 */
package com.tmall.wireless.ui.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import anetwork.channel.Network;
import anetwork.channel.degrade.DegradableNetwork;
import anetwork.channel.entity.RequestImpl;

import com.taobao.phenix.common.UnitedLog;
import com.taobao.phenix.compat.mtop.MtopResponseListener;
import com.taobao.phenix.loader.network.HttpLoader;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;

public class JKMtopHttpLoader implements HttpLoader {
    public static final String MTOP_PREFIX = "JKMtopHttpLoader";
    private final Network mHttpClient;
    /**
     * Both timeouts are 0 until their setters run, and they affect only requests built after that.
     */
    private int mConnectTimeout;
    private int mReadTimeout;

    public JKMtopHttpLoader(Context context) {
        mHttpClient = new DegradableNetwork(context);
    }

    @Override
    public void connectTimeout(int timeout) {
        mConnectTimeout = timeout;
    }

    @Override
    public Future<?> load(String url, Map<String, String> extras, HttpLoader.FinishCallback finishCallback) {
        UnitedLog.dp("Network", url, "%s async download image", MTOP_PREFIX);
        RequestImpl request = new RequestImpl(url);
        request.setCookieEnabled(false);
        request.setFollowRedirects(true);
        request.setConnectTimeout(mConnectTimeout);
        request.setReadTimeout(mReadTimeout);
        request.addHeader("f-refer", "picture");
        // A numeric bundle_biz_code extra becomes the biz id: "12" sets 12, while "abc" is logged
        // and ignored.
        if (null != extras) {
            String bizCode = extras.get("bundle_biz_code");
            if (null != bizCode) {
                try {
                    request.setBizId(Integer.parseInt(bizCode));
                } catch (NumberFormatException e) {
                    UnitedLog.dp("Network", url, "%s get biz code from extras error=%s", MTOP_PREFIX, e);
                }
            }
        }

        Uri uri = Uri.parse(url);
        String auth = null;
        String date = null;
        // getQueryParameter throws for non-hierarchical URIs; that case is caught and leaves both
        // values null.
        try {
            auth = uri.getQueryParameter("HealthAuth");
            date = uri.getQueryParameter("HealthDate");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The Authorization and Date headers are added only when both query parameters are present
        // and non-empty.
        if (!TextUtils.isEmpty(auth) && !TextUtils.isEmpty(date)) {
            request.addHeader("Authorization", auth);
            request.addHeader("Date", date);
        }

        return mHttpClient.asyncSend(request, null, null, new MtopResponseListener(finishCallback, new HashMap<>()));
    }

    @Override
    public void readTimeout(int timeout) {
        mReadTimeout = timeout;
    }
}
