package com.taobao.selvodor.push;

import com.taobao.selvodor.push.agoo.AgooMsgParser;
import com.taobao.selvodor.push.agoo.AgooPushListener;

import java.util.HashSet;

/**
 * Delivers the push messages that ask for no notification (exts.needPush false) to their own
 * listeners, parsed, without popping anything up.
 */
public class AgooNoPromptHelper {
    private static final HashSet<AgooPushListener> sListeners = new HashSet<>();

    public static void addListener(AgooPushListener listener) {
        sListeners.add(listener);
    }

    public static void removeListener(AgooPushListener listener) {
        sListeners.remove(listener);
    }

    public static void sendMsg(AgooMsgParser.OrignMessage orignMessage) {
        PushApiOutData outData = AgooMsgParser.parse(null, orignMessage);
        if (outData == null) {
            return;
        }
        for (AgooPushListener listener : new HashSet<>(sListeners)) {
            if (listener != null) {
                listener.onPushMessage(outData);
            }
        }
    }
}
