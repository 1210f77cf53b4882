// Stand-in for the Aliyun OSS Android SDK (outside): temporary (STS) credentials.
package com.alibaba.sdk.android.oss.common.auth;

public class OSSStsTokenCredentialProvider {
    public final String accessKeyId;
    public final String accessKeySecret;
    public final String securityToken;

    public OSSStsTokenCredentialProvider(String accessKeyId, String accessKeySecret, String securityToken) {
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
        this.securityToken = securityToken;
    }
}
