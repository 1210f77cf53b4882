/*
 * Turns a raw push payload in JSON into a PushApiOutData and decides whether it reaches the push
 * listeners. parseMsg first reads the needPush flag inside exts. When the flag is true or absent,
 * the message is parsed and given to PushNotificationHelper. When it is false, the untouched
 * OrignMessage goes to AgooNoPromptHelper instead. Parse failures are printed and yield null, and
 * a null result makes the pop-up path do nothing.
 */
package com.taobao.selvodor.push.agoo;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.selvodor.push.AgooNoPromptHelper;
import com.taobao.selvodor.push.AgooPushApiOutData;
import com.taobao.selvodor.push.PushApiOutData;
import com.taobao.selvodor.push.PushNotificationHelper;

import java.util.HashSet;

public class AgooMsgParser {
    private static String TAG = AgooMsgParser.class.getSimpleName();

    private static final String KEY_TITLE = "title";
    private static final String KEY_TICKER = "ticker";
    private static final String KEY_TEXT = "text";
    private static final String KEY_EXTRA = "exts";
    private static final String KEY_NEED_POP_NOTIFICATION = "needPush";

    private static HashSet<AgooPushListener>        sNoNotificationListeners = new HashSet<>();


    /**
     * Wraps the raw string with null message and task ids and always takes the pop-up path,
     * without checking needPush.
     */
    public static void  parseAndPopUpNotification(Context context, String content) {
        OrignMessage orignMessage = new OrignMessage();
        orignMessage.content = content;
        parseAndPopUpNotification(context, orignMessage) ;
    }

    public static void parseMsg(Context context, OrignMessage orignMessage) {
        boolean needPopNotification = shouldPopNotification(orignMessage);
        if (needPopNotification) {
            parseAndPopUpNotification(context, orignMessage);
        } else {
            AgooNoPromptHelper.sendMsg(orignMessage);
        }
    }


    /**
     * Returns exts.needPush. A null message, empty content, missing exts or missing flag falls
     * through to true, and so does any parse exception. A null flag value also ends in true,
     * because unboxing it throws into the catch. Example: {"exts":{"needPush":false}} returns
     * false, while {"title":"x"} returns true.
     */
    private static boolean shouldPopNotification(OrignMessage orignMessage) {
        try {
            if (orignMessage != null && !TextUtils.isEmpty(orignMessage.content)) {
                JSONObject jsonObject = JSON.parseObject(orignMessage.content);
                if (jsonObject != null && jsonObject.containsKey(KEY_EXTRA)) {
                    jsonObject = jsonObject.getJSONObject(KEY_EXTRA);
                    if (jsonObject != null && jsonObject.containsKey(KEY_NEED_POP_NOTIFICATION)) {
                        return jsonObject.getBoolean(KEY_NEED_POP_NOTIFICATION);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }


    /**
     * Only a successful parse reaches the listeners; a null result drops the message without any
     * callback.
     */
    public static  void parseAndPopUpNotification(Context context, OrignMessage orignMessage) {
        PushApiOutData pushApiOutData = parse(context, orignMessage);
        if (pushApiOutData != null) {
            PushNotificationHelper.popUpNotification(context, pushApiOutData);
        }
    }


    /**
     * Same as the OrignMessage overload, but the result carries null message and task ids.
     */
    public static PushApiOutData parse(Context context, String message) {
        OrignMessage orignMessage = new OrignMessage();
        orignMessage.content = message;
        return parse(context, orignMessage);
    }



    /**
     * Binds title, text and the exts string from the JSON onto a new AgooPushApiOutData, and
     * copies both ids from the wrapper. Content that parses to null leaves msgBean null, so the
     * field reads throw. That exception, or any other, returns null rather than a half-filled
     * object.
     */
    public static PushApiOutData parse(Context context, OrignMessage orignMessage) {
        AgooMsgBean msgBean;
        PushApiOutData pushApiOutData = null;
        try {
            msgBean = JSON.parseObject(orignMessage.content, AgooMsgBean.class);
            pushApiOutData = new AgooPushApiOutData();
            pushApiOutData.setOriginContent(orignMessage.content);
            pushApiOutData.setTitle(msgBean.title);
            pushApiOutData.setContent(msgBean.text);
            pushApiOutData.setMessageId(orignMessage.messageId);
            pushApiOutData.setTaskId(orignMessage.taskId);
            pushApiOutData.setCustomAttrs(msgBean.exts);
            // Called after every setter above, so it works on the fully filled object.
            pushApiOutData.parseAttrs();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return pushApiOutData;
    }

    /**
     * Holds the raw payload with its push ids; only content is parsed, and the ids are copied
     * through unchanged.
     */
    public static class OrignMessage {
        public String content;
        public String messageId;
        public String taskId;

        @Override
        public String toString() {
            return "OrignMessage{" +
                    "messageId='" + messageId + '\'' +
                    ", taskId='" + taskId + '\'' +
                    ", content='" + content + '\'' +
                    '}';
        }
    }

    /**
     * Target of fastjson field binding; ticker and url are filled but never read here, and exts
     * stays a raw string for setCustomAttrs.
     */
    public static class AgooMsgBean {
        public String title;
        public String ticker;
        public String text;
        public String url;
        public String exts;
    }

}
