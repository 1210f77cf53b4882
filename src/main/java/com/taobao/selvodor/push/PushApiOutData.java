package com.taobao.selvodor.push;

/**
 * A push message as the app hands it to its listeners: ids, title, text and the custom
 * attributes of the payload.
 */
public abstract class PushApiOutData {
    private String originContent;
    private String title;
    private String content;
    private String messageId;
    private String taskId;
    protected String customAttrs;

    public String getOriginContent() {
        return originContent;
    }

    public void setOriginContent(String originContent) {
        this.originContent = originContent;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setCustomAttrs(String customAttrs) {
        this.customAttrs = customAttrs;
    }

    /** Reads the custom attributes set by setCustomAttrs. */
    public abstract void parseAttrs();
}
