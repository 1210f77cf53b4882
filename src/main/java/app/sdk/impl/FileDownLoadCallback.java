/*
 * Receives OkGo file-download events for one content item and relays them to an
 * OnContentDownLoadListener. Progress is forwarded as current and total sizes. A failed request
 * deletes any partial file and reports an error. A completed request is accepted only when the
 * file exists and is at least 100 bytes long; the info and listener are then handed to
 * DramelorApiImpl.downloadContent.
 */
package app.sdk.impl;

import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.dramelor.sdk.admin.OnContentDownLoadListener;
import com.dramelor.sdk.inter.ILoadFileInterface;

import java.io.File;

public class FileDownLoadCallback extends FileCallback {
    public final ILoadFileInterface.InfoDownLoad info;
    public final OnContentDownLoadListener listener;
    public final File file;
    public final DramelorApiImpl api;

    public FileDownLoadCallback(DramelorApiImpl api, String destFileDir, String destFileName, File file, OnContentDownLoadListener listener, ILoadFileInterface.InfoDownLoad info) {
        super(destFileDir, destFileName);
        this.api = api;
        this.file = file;
        this.listener = listener;
        this.info = info;
    }

    @Override
    public void downloadProgress(Progress progress) {
        if (listener != null) {
            listener.onDownLoading(progress.currentSize, progress.totalSize);
        }
    }

    @Override
    public void onError(Response<File> response) {
        if (file.exists()) {
            file.delete();
        }
        if (listener != null) {
            listener.onDownLoadError("文件下载失败！");
        }
    }

    @Override
    public void onSuccess(Response<File> response) {
        // A file under 100 bytes counts as a failed download; for example, a 40-byte result is
        // reported as an error and then deleted.
        if (file.exists() && file.length() >= 100) {
            DramelorApiImpl.downloadContent(api,info,listener);
        } else {
            if (listener != null) {
                listener.onDownLoadError("文件下载失败！");
            }
            if (file.exists()) {
                file.delete();
            }
        }
    }
}
