/*
 * Passes CNKI query results straight to an OnLoadListener, with the response info's Count as the
 * total, and forwards query errors unchanged. Unlike ResourceSearchListener, it reports an empty
 * list as a success.
 */
package app.sdk.impl;

import app.http.cnki.CnkiQuery;

import com.dramelor.sdk.admin.OnLoadListener;
import com.dramelor.sdk.http.cnki.RspInfo;

import java.util.List;

public class ResourceListenerSimple implements CnkiQuery.QueryCallback {
    public final OnLoadListener listener;
    public final DramelorApiImpl api;

    public ResourceListenerSimple(DramelorApiImpl api, OnLoadListener listener) {
        this.api = api;
        this.listener = listener;
    }

    @Override
    public void onResult(RspInfo info, List list) {
        if (listener != null) {
            listener.onLoadSucceed(list, info.Count);
        }
    }

    @Override
    public void onError(String msg) {
        if (listener != null) {
            listener.onLoadError(msg);
        }
    }
}
