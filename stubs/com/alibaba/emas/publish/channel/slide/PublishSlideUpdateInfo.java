// Stand-in for the EMAS publish SDK's pushed update notice (outside update service).
package com.alibaba.emas.publish.channel.slide;

public class PublishSlideUpdateInfo {
    public String bizName;
    public String version;
}
