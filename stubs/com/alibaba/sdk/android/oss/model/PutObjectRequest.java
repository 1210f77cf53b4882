// Stand-in for the Aliyun OSS Android SDK (outside): put a local file under bucket/key.
package com.alibaba.sdk.android.oss.model;

/**
 * Holds only a bucket, key, file path and progress callback; the SDK's request can also carry
 * object metadata or upload a byte array instead of a file.
 */
public class PutObjectRequest {
    private final String bucketName;
    private final String objectKey;
    private final String uploadFilePath;
    private com.alibaba.sdk.android.oss.callback.OSSProgressCallback<PutObjectRequest> progressCallback;

    public PutObjectRequest(String bucketName, String objectKey, String uploadFilePath) {
        this.bucketName = bucketName;
        this.objectKey = objectKey;
        this.uploadFilePath = uploadFilePath;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getObjectKey() {
        return objectKey;
    }

    public void setProgressCallback(com.alibaba.sdk.android.oss.callback.OSSProgressCallback<PutObjectRequest> callback) {
        progressCallback = callback;
    }

    public com.alibaba.sdk.android.oss.callback.OSSProgressCallback<PutObjectRequest> getProgressCallback() {
        return progressCallback;
    }

    public String getUploadFilePath() {
        return uploadFilePath;
    }
}
