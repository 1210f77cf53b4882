/*
 * Lazily creates one process-wide AHIMNoticeService backed by DCIMMsgNoticeImpl. The getter is
 * synchronized, so concurrent first calls receive the same instance.
 */
package com.briretec.im;

import com.briretec.im.dc.DCIMMsgNoticeImpl;

public class AHIMNoticeEngine {
    private static AHIMNoticeService noticeService;

    public synchronized static AHIMNoticeService getNoticeService() {
        if (noticeService == null) {
            noticeService = new DCIMMsgNoticeImpl();
        }
        return noticeService;
    }
}
