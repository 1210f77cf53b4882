package com.briretec.im.model;

import java.io.Serializable;

/**
 * One unread notice: its id, the domain and bizDomain it is delivered to, the bizType that picks
 * its consumer, and the content that consumer parses.
 */
public class AHIMNotice implements Serializable {
    public String noticeId;
    public String domain;
    public String bizDomain;
    public String bizType;
    public String content;
    public long gmtCreate;

    @Override
    public String toString() {
        return "AHIMNotice{" + noticeId + ", " + domain + "/" + bizDomain + ", " + bizType + "}";
    }
}
