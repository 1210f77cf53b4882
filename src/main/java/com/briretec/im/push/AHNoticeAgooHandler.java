package com.briretec.im.push;

import android.text.TextUtils;

import com.briretec.client.model.AHPushMessage;
import com.briretec.im.model.AHIMNotice;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Turns a pushed message that carries a notice domain into a notice for the registered
 * listeners (AHNoticeManager), so pushed and polled notices take the same path.
 */
public class AHNoticeAgooHandler {

    public interface NoticeListener {
        void onNotice(String bizDomain, AHIMNotice notice);
    }

    private static final List<NoticeListener> LISTENERS = new CopyOnWriteArrayList<>();

    public static void registerNoticeListener(NoticeListener listener) {
        if (listener != null && !LISTENERS.contains(listener)) {
            LISTENERS.add(listener);
        }
    }

    public static void unRegisterNoticeListener(NoticeListener listener) {
        LISTENERS.remove(listener);
    }

    /** A message without a domain is no notice and is ignored. */
    public static void sendMsg(AHPushMessage message) {
        if (message == null || TextUtils.isEmpty(message.domain)) {
            return;
        }
        AHIMNotice notice = new AHIMNotice();
        notice.noticeId = TextUtils.isEmpty(message.pushId) ? message.messageId : message.pushId;
        notice.domain = message.domain;
        notice.bizDomain = TextUtils.isEmpty(message.bizDomain) ? message.domain : message.bizDomain;
        notice.bizType = message.bizType;
        notice.content = message.body;
        for (NoticeListener listener : LISTENERS) {
            listener.onNotice(notice.bizDomain, notice);
        }
    }
}
