/*
 * Carries the raw message id, task id and JSON body of one push. It also holds a flag that a
 * pre-handling listener can clear to suppress the system notification. The string fields start
 * empty, but the setters accept null.
 */
package com.briretec.client.model;

public class PushBaseModel {

    public String messageId = "";
    public String taskId = "";
    public String content = "";
    public boolean isShowNotification = true;

	public String getContent() {
		return content;
	}

	public String getMessageId() {
		return messageId;
	}

	public String getTaskId() {
		return taskId;
	}

	public boolean isIshowNotification() {
		return isShowNotification;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setIshowNotification(boolean isShowNotification) {
		this.isShowNotification = isShowNotification;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}
}
