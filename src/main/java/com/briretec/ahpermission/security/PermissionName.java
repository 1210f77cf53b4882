package com.briretec.ahpermission.security;

/**
 * 权限的原始 Permission Name 转换为对应的名称
 */
public class PermissionName {
    //日历(READ_CALENDAR, WRITE_CALENDAR)
    public static final String CALENDAR = "calendar";
    //相机(CAMERA)
    public static final String CAMERA = "camera";
    //联系人(READ_CONTACTS, WRITE_CONTACTS, GET_ACCOUNTS)
    public static final String CONTACTS = "contacts";
    //位置(ACCESS_BACKGROUND_LOCATION, ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION)
    public static final String LOCATION = "location";
    //音频(RECORD_AUDIO)
    public static final String RECORD_AUDIO = "recordAudio";
    //存储(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
    public static final String STORAGE = "storage";
    //	传感器(BODY_SENSORS) -不监控
    //	电话(CALL_PHONE, READ_CALL_LOG, WRITE_CALL_LOG, ADD_VOICEMAIL, USE_SIP, PROCESS_OUTGOING_CALLS，READ_PHONE_STATE，READ_PHONE_NUMBERS，ANSWER_PHONE_CALLS) -不监控
    //短信(SEND_SMS, RECEIVE_SMS, READ_SMS, RECEIVE_WAP_PUSH, RECEIVE_MMS)
    public static final String SMS = "sms";
}
