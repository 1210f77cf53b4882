package com.briretec.im.business.in;

import com.taobao.ecoupon.network.DianApiInData;

/** Marks the given notices (ids, comma separated) as read. */
public class DCIMAckNoticeInData extends DianApiInData {
    private String noticeIds;

    public String getNoticeIds() {
        return noticeIds;
    }

    public void setNoticeIds(String noticeIds) {
        this.noticeIds = noticeIds;
    }
}
