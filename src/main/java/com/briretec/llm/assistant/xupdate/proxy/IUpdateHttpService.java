package com.briretec.llm.assistant.xupdate.proxy;

import java.io.File;
import java.util.Map;

/** The network side of the update check: the version query and the package download. */
public interface IUpdateHttpService {

    void asyncGet(String url, Map<String, Object> params, Callback callBack);

    void asyncPost(String url, Map<String, Object> params, Callback callBack);

    void download(String url, String path, String fileName, DownloadCallback callback);

    void cancelDownload(String url);

    interface Callback {
        /** The update JSON: Code, Msg, UpdateStatus (0 none, 1 prompt, 2 forced), VersionCode, VersionName, ModifyContent, DownloadUrl, ApkSize, ApkMd5. */
        void onSuccess(String result);

        void onError(Throwable throwable);
    }

    interface DownloadCallback {
        void onStart();

        void onProgress(float progress, long total);

        void onSuccess(File file);

        void onError(Throwable throwable);
    }
}
