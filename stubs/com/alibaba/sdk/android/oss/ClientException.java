// Stand-in for the Aliyun OSS Android SDK (outside): a failure on the client side (file, network).
package com.alibaba.sdk.android.oss;

public class ClientException extends Exception {
    public ClientException(String message) {
        super(message);
    }
}
