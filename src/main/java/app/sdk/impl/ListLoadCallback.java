/*
 * Adapts a query callback to an OnLoadListener: results go on with the count reported by the
 * server, and errors are forwarded with their message.
 */
package app.sdk.impl;

import app.http.cnki.CnkiQuery;

import com.dramelor.sdk.admin.OnLoadListener;
import com.dramelor.sdk.http.cnki.RspInfo;

import java.util.List;

public class ListLoadCallback implements CnkiQuery.QueryCallback {
    public final SdkApiImpl sdkApi;
    public final OnLoadListener listener;

    public ListLoadCallback(SdkApiImpl sdkApi, OnLoadListener listener) {
        this.sdkApi = sdkApi;
        this.listener = listener;
    }

    @Override
    public void onResult(RspInfo rspInfo, List list) {
        if (listener != null) {
            // The count is the server's Count from RspInfo, which can differ from the size of the
            // list delivered.
            listener.onLoadSucceed(list, rspInfo.Count);
        }
    }

    @Override
    public void onError(String msg) {
        if (listener != null) {
            listener.onLoadError(msg);
        }
    }
}
