/*
 * Relays a CNKI search to an OnLoadListener. A missing info object or a null or empty result list
 * is treated as a failed search with a fixed not-found message; otherwise the list is delivered
 * with info.Count as the total.
 */
package app.sdk.impl;

import app.http.cnki.CnkiQuery;

import com.dramelor.sdk.admin.OnLoadListener;
import com.dramelor.sdk.http.cnki.RspInfo;

import java.util.List;

public class ResourceSearchListener implements CnkiQuery.QueryCallback {
    public final OnLoadListener listener;
    public final DramelorApiImpl api;

    public ResourceSearchListener(DramelorApiImpl api, OnLoadListener listener) {
        this.api = api;
        this.listener = listener;
    }

    @Override
    public void onResult(RspInfo info, List list) {
        if (listener != null) {
            if (info != null && list != null && list.size() > 0) {
                listener.onLoadSucceed(list, info.Count);
            } else {
                listener.onLoadError("未找到相关资源");
            }
        }
    }

    @Override
    public void onError(String msg) {
        if (listener != null) {
            listener.onLoadError(msg);
        }
    }
}
