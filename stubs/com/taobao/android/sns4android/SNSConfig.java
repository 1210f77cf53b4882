// Stand-in for the SNS login SDK's platform settings (outside).
package com.taobao.android.sns4android;

public class SNSConfig {
    public String app_id;
    public String pid;
    public String sign_type;
    public String target_id;
    public SNSPlatform platform;
}
