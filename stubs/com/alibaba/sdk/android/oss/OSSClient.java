// Stand-in for the Aliyun OSS Android SDK (outside): puts objects into the app's server stand-in
// (com.briretec.server.FileStore), which keeps the bytes; the STS token must be one the server issued.
package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.briretec.server.FileStore;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class OSSClient {
    private static final ExecutorService WORKER = Executors.newCachedThreadPool();
    private final OSSStsTokenCredentialProvider credentials;

    /**
     * The context and endpoint are ignored, while the OSS SDK sends each request to that endpoint.
     */
    public OSSClient(Context context, String endpoint, OSSStsTokenCredentialProvider credentials) {
        this.credentials = credentials;
    }

    public void asyncPutObject(PutObjectRequest request, OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback) {
        WORKER.execute(() -> {
            if (!FileStore.isIssuedToken(credentials.securityToken)) {
                callback.onFailure(request, null, new ServiceException("InvalidSecurityToken", "The security token you provided is invalid."));
                return;
            }
            File file = new File(request.getUploadFilePath());
            byte[] bytes;
            try {
                bytes = Files.readAllBytes(file.toPath());
            } catch (Exception e) {
                callback.onFailure(request, new ClientException("cannot read " + file + ": " + e), null);
                return;
            }
            FileStore.put(request.getBucketName(), request.getObjectKey(), bytes);
            // Progress is reported once, with the full size, after storing, not as the upload
            // proceeds the way the OSS SDK reports it.
            if (request.getProgressCallback() != null) {
                request.getProgressCallback().onProgress(request, bytes.length, bytes.length);
            }
            callback.onSuccess(request, new PutObjectResult());
        });
    }
}
