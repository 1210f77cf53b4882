// Stand-in for the SNS login SDK's platforms (outside).
package com.taobao.android.sns4android;

public enum SNSPlatform {
    PLATFORM_TAOBAO, PLATFORM_WEIXIN, PLATFORM_ALIPAY
}
