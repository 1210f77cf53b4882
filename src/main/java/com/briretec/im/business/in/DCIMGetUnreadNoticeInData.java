package com.briretec.im.business.in;

import com.taobao.ecoupon.network.DianApiInData;

/** Asks for the unread notices of the given domains (comma separated). */
public class DCIMGetUnreadNoticeInData extends DianApiInData {
    private String domains;

    public String getDomains() {
        return domains;
    }

    public void setDomains(String domains) {
        this.domains = domains;
    }
}
