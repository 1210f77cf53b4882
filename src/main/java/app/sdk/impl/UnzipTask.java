/*
 * Unpacks a finished download and reports the outcome by posting a Runnable to the handler from
 * DramelorApiImpl.getHandler. DownLoadSucceedTask is posted after ContentUtils.unpackDownload
 * returns, and UnzipErrorTask if it throws any exception, so the listener callbacks run on that
 * handler's thread.
 */
package app.sdk.impl;

import app.util.ContentUtils;

import com.dramelor.sdk.admin.OnContentDownLoadListener;
import com.dramelor.sdk.inter.ILoadFileInterface;

public class UnzipTask implements Runnable {
    public final ILoadFileInterface.InfoDownLoad info;
    public final OnContentDownLoadListener listener;
    public final DramelorApiImpl api;

    public UnzipTask(DramelorApiImpl api, ILoadFileInterface.InfoDownLoad infoDownLoad, OnContentDownLoadListener listener) {
        this.api = api;
        this.info = infoDownLoad;
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            ContentUtils.unpackDownload(info);
            DramelorApiImpl.getHandler(api).post(new DownLoadSucceedTask(this));
        } catch (Exception e) {
            DramelorApiImpl.getHandler(api).post(new UnzipErrorTask(this));
        }
    }
}
