// Stand-in for the EMAS publish SDK's check request (outside update service).
package com.alibaba.emas.publish;

public class EmasPublishRequest {
    public String bizName;
    public String currentVersion;
    public EmasPublishCallback callback;
}
