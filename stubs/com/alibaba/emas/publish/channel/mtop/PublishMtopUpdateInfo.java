// Stand-in for the EMAS publish SDK's update answer (outside update service).
package com.alibaba.emas.publish.channel.mtop;

public class PublishMtopUpdateInfo {
    public String bizName;
    public String version;
    public String url;
    public String info;
}
