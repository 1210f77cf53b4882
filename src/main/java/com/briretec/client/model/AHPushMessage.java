/*
 * Decodes a push body, which is a JSON object string, into a flat AHPushMessage. Routing and
 * display fields come from the nested exts object, the notification title and text come from the
 * top level, and the message and task ids come from the caller. Parsing never throws: any failure
 * leaves the fields read so far in place and the rest at their defaults.
 */
package com.briretec.client.model;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class AHPushMessage {

    private static final String KEY_EXTRA = "exts";
    private static final String JUMP_URL = "buttonUrl";
    private static final String BIZDOMAIN = "bizDomain";
    private static final String MESSAGE_TYPE = "messageType";
    private static final String FRONT_NOTIFICATION = "frontNotification";
    private static final String BODY = "body";
    private static final String PUSH_ID = "pushId";
    private static final String NEED_PUSH = "needPush";
    private static final String BIZTYPE_KEY = "bizType";
    private static final String DOMAIN_KEY = "domain";
	private static final String TAG_KEY = "tag";


	private static final String NOTIFICATION_TITLE = "title";
	private static final String NOTIFICATION_CONTENT = "text";

    /**
     * Example: the message {"title":"Hi","text":"Sale","exts":{"needPush":true,"tag":"a"}} with
     * ids "m1" and "t1" yields needPush true, tag "a", notificationTitle "Hi", notificationContent
     * "Sale", messageId "m1" and taskId "t1", while frontNotification keeps its default of true.
     */
    public static AHPushMessage parse(String messageId, String taskId, String message) {
        AHPushMessage ahPushMessage = new AHPushMessage();
        try {
            // When the parse yields no object, only the ids are copied, and the exts fields, title
            // and text keep their defaults.
            JSONObject jsonObjectParent = JSON.parseObject(message);
            if (jsonObjectParent != null && jsonObjectParent.containsKey(KEY_EXTRA)) {
                JSONObject jsonObjectExtra = jsonObjectParent.getJSONObject(KEY_EXTRA);

                if (jsonObjectExtra != null && jsonObjectExtra.containsKey(BIZDOMAIN)) {
                    ahPushMessage.bizDomain = jsonObjectExtra.getString(BIZDOMAIN);
                }

                if (jsonObjectExtra != null && jsonObjectExtra.containsKey(MESSAGE_TYPE)) {
                    ahPushMessage.messageType = jsonObjectExtra.getString(MESSAGE_TYPE);
                }

                if (jsonObjectExtra != null && jsonObjectExtra.containsKey(NEED_PUSH)) {
                    // If getBoolean throws on a value it cannot read, the catch below ends parsing
                    // here. The later exts keys and the ids, title and text are then all left
                    // unset.
                    ahPushMessage.needPush = jsonObjectExtra.getBoolean(NEED_PUSH);
                }

                if (jsonObjectExtra != null && jsonObjectExtra.containsKey(FRONT_NOTIFICATION)) {
                    ahPushMessage.frontNotification = jsonObjectExtra.getBoolean(FRONT_NOTIFICATION);
                }

                if (jsonObjectExtra != null && jsonObjectExtra.containsKey(BODY)) {
                    ahPushMessage.body = jsonObjectExtra.getString(BODY);
                }

                if (jsonObjectExtra != null && jsonObjectExtra.containsKey(JUMP_URL)) {
                	ahPushMessage.notificationJumpUrl= jsonObjectExtra.getString(JUMP_URL);
                }

                if (jsonObjectExtra != null && jsonObjectExtra.containsKey(PUSH_ID)) {
                	ahPushMessage.pushId= jsonObjectExtra.getString(PUSH_ID);
                }

                if (jsonObjectExtra != null && jsonObjectExtra.containsKey(BIZTYPE_KEY)) {
                	ahPushMessage.bizType= jsonObjectExtra.getString(BIZTYPE_KEY);
                }

                if (jsonObjectExtra != null && jsonObjectExtra.containsKey(DOMAIN_KEY)) {
                	ahPushMessage.domain= jsonObjectExtra.getString(DOMAIN_KEY);
                }

				if (jsonObjectExtra != null && jsonObjectExtra.containsKey(TAG_KEY)) {
					ahPushMessage.tag= jsonObjectExtra.getString(TAG_KEY);
				}
            }

			// Empty or null ids are not copied, so messageId and taskId stay null rather than
			// becoming empty strings.
			if (!TextUtils.isEmpty(messageId))
			{
				ahPushMessage.messageId = messageId;
			}
            if (!TextUtils.isEmpty(taskId))
            {
                ahPushMessage.taskId = taskId;
            }
			// Title and text are read from the top level of the body, not from exts, and they are
			// read even when exts is absent.
			if (jsonObjectParent != null && jsonObjectParent.containsKey(NOTIFICATION_TITLE)) {
				ahPushMessage.notificationTitle = jsonObjectParent.getString(NOTIFICATION_TITLE);
			}
			if (jsonObjectParent != null && jsonObjectParent.containsKey(NOTIFICATION_CONTENT)) {
				ahPushMessage.notificationContent = jsonObjectParent.getString(NOTIFICATION_CONTENT);
			}



        } catch (Exception e) {

        }
        return ahPushMessage;
    }

    public String bizDomain;
    public String messageType;
    /**
     * This is false unless exts.needPush says otherwise, so AHPushHandler builds a notification
     * only for messages that ask for one.
     */
    public boolean needPush;
    public boolean frontNotification = true; // 默认都在前台通知栏显示。
    public String body;
    public String notificationJumpUrl;
    public String pushId;
    public String bizType;
    public String domain;
    public String tag;


	public String messageId;
	public String taskId;
	public String notificationTitle;
	public String notificationContent;
    /**
     * parse does not fill this field. Read it through getUrl, which turns null or empty into an
     * empty string.
     */
    public String url;

    public String getBizDomain() {
        return bizDomain;
    }

    public String getBizType() {
		return bizType;
	}

	public String getBody() {
        return body;
    }

	public String getDomain() {
		return domain;
	}

	public String getMessageId() {
		return messageId;
	}

    public String getMessageType() {
        return messageType;
    }

	public String getNotificationContent() {
		return notificationContent;
	}

	public String getNotificationJumpUrl() {
        return notificationJumpUrl;
    }

    public String getNotificationTitle() {
		return notificationTitle;
	}

	public String getPushId() {
		return pushId;
	}

	public String getTaskId() {
		return taskId;
	}

    public boolean isFrontNotification() {
        return frontNotification;
    }

	public String getUrl() {
	    if(!TextUtils.isEmpty(url)){
	        return url;
        }
		return "";
	}

	public boolean isNeedPush() {
        return needPush;
    }
}
