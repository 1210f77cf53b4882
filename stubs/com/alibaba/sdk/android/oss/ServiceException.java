// Stand-in for the Aliyun OSS Android SDK (outside): an error the storage service answered with.
package com.alibaba.sdk.android.oss;

public class ServiceException extends Exception {
    private final String errorCode;

    public ServiceException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
