/*
 * Implements the notice service by passing every call on unchanged to one AHNoticeManager created
 * with this object. Listener registration, acknowledgement, forced sync and release therefore all
 * act on the same manager state. Nothing is cached or checked here, and the manager field stays
 * set after release.
 */
package com.briretec.im.dc;

import com.briretec.im.AHIMNoticeService;
import com.briretec.im.AHNoticeManager;
import com.briretec.im.interfaces.AHIMNoticeListener;

/**
 * The notice service AHIMNoticeEngine hands out: one AHNoticeManager polls and dispatches.
 */
public class DCIMMsgNoticeImpl implements AHIMNoticeService {
    private final AHNoticeManager manager = AHNoticeManager.newInstance();

    @Override
    public void addNoticeListener(String domain, String bizDomain, AHIMNoticeListener listener) {
        manager.addNoticeListener(domain, bizDomain, listener);
    }

    @Override
    public void removeNoticeListener(String domain, String bizDomain, AHIMNoticeListener listener) {
        manager.removeNoticeListener(domain, bizDomain, listener);
    }

    @Override
    public void ackNotice(String noticeId) {
        manager.ackNotice(noticeId);
    }

    @Override
    public void forceSync() {
        manager.forceSync();
    }

    @Override
    public void release() {
        manager.release();
    }
}
