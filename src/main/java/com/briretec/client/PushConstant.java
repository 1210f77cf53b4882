/*
 * Holds shared string keys for push handling: intent extra names for a message and its raw fields,
 * vendor channel identifiers, and broadcast actions for notification clicks and dismissals.
 */
package com.briretec.client;

/**
 * 推送相关常量
 */

public class PushConstant {
    /****************************intent key****************************/
    public static final String FOREGROUND_NOTIFICATION = "foreground_notification";
    public static final String MESSAGE_ID ="message_id";
    /**
     * These keys name intent extras, so sender and receiver must use the same constants to find a
     * value.
     */
    public static final String BUNDLE_FROM = "intent_from";
    public static final String BUNDLE_INTENT = "bundle_intent";

    //消息的所有原始数据字段
    public static final String BUNDLE_MESSAGE_PUSH_ID = "bundle_message_push_id";
    /**
     * Each BUNDLE_MESSAGE_ key carries one raw field of the received message, alongside
     * BUNDLE_MESSAGE_PUSH_ID above.
     */
    public static final String BUNDLE_MESSAGE_TAG = "bundle_message_tag";
    public static final String BUNDLE_MESSAGE_DOMAIN = "bundle_message_domain";
    public static final String BUNDLE_MESSAGE_ID = "bundle_message_id";
    public static final String BUNDLE_MESSAGE_BIZ_DOMAIN = "bundle_message_biz_domain";
    public static final String BUNDLE_MESSAGE_BIZ_TYPE = "bundle_message_biz_type";
    public static final String BUNDLE_MESSAGE_URL = "bundle_message_url";
    public static final String BUNDLE_TASK_ID = "bundle_task_id";
    /****************************channel****************************/
    //厂商标识
    public static final String CHANNEL_HUAWEI = "huawei";
    public static final String CHANNEL_XIAOMI = "xiaomi";
    public static final String CHANNEL_OPPO = "oppo";
    public static final String CHANNEL_VIVO = "vivo";
    public static final String CHANNEL_FLYME= "flyme";

    /**
     * The first five enum names equal the CHANNEL_ string values, so name() yields the same text
     * as those constants; honor has an enum member but no matching CHANNEL_ string.
     */
    public enum channel {
        huawei,             //华为
        xiaomi,             //小米
        oppo,               //oppo
        vivo,                //vivo
        flyme,
        honor
    }

    /**
     * 通知点击广播的action
     */
    public static final String ACTION_PUSH_NOTIFICATION_CLICK = "action.selvodor.push.notification.click";
    /**
     * 通知清除广播的action
     */
    public static final String ACTION_PUSH_NOTIFICATION_DISMISS = "action.selvodor.push.notification.dismiss";
}
