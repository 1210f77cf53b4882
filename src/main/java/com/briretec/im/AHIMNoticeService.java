/*
 * Contract for subscribing to notices by domain and bizDomain, acknowledging consumed notices by
 * id, forcing an immediate fetch, and releasing the service.
 */
package com.briretec.im;

import com.briretec.im.interfaces.AHIMNoticeListener;

/**
 * DC提醒消息服务
 */

public interface AHIMNoticeService {


    void addNoticeListener(String domain, String bizDomain, AHIMNoticeListener listener);

    void removeNoticeListener(String domain, String bizDomain, AHIMNoticeListener listener);

    /**
     * 消息被消费以后回传一下消费状态
     */
    void ackNotice(String noticeId);

    void forceSync();

    void release();
}
