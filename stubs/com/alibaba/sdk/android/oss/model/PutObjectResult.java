// Stand-in for the Aliyun OSS Android SDK (outside): a stored object.
package com.alibaba.sdk.android.oss.model;

public class PutObjectResult {
}
