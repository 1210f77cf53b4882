/*
 * Builds the two notice requests. Each one fills an input object with its API name, version "1.0"
 * and no ecode, and joins its list into one comma-separated string. It then starts the request
 * under its own request type number, 112 or 113, so results can be told apart.
 */
package com.briretec.im.business;

import android.text.TextUtils;

import com.briretec.im.business.in.DCIMAckNoticeInData;
import com.briretec.im.business.in.DCIMGetUnreadNoticeInData;
import com.briretec.im.business.out.DCIMGetUnreadNoticeListOutData;
import com.taobao.ecoupon.network.business.RemoteBusiness;
import com.taobao.selvodor.business.BaseRemoteBusiness;

import java.util.List;

/**
 * The notice requests: unread notices by domain (request type 112, which AHNoticeManager's poll
 * loop waits for) and the acknowledgement of read notices.
 */
public class DCNoticeBusiness extends BaseRemoteBusiness {
    public static final String API_GET_UNREAD = "mtop.briretec.im.notice.getUnread";
    public static final String API_ACK = "mtop.briretec.im.notice.ack";
    public static final int T_GET_UNREAD = 112;
    public static final int T_ACK = 113;

    public RemoteBusiness getUnreadNotice(String[] domains) {
        DCIMGetUnreadNoticeInData in = new DCIMGetUnreadNoticeInData();
        in.setAPI_NAME(API_GET_UNREAD);
        in.setVERSION("1.0");
        in.setNEED_ECODE(false);
        // Joins with ",", so {"a","b"} becomes "a,b" and an empty array gives an empty string.
        in.setDomains(TextUtils.join(",", domains));
        return startRequest(in, DCIMGetUnreadNoticeListOutData.class, T_GET_UNREAD);
    }

    public RemoteBusiness ackNoticeByIds(List<String> noticeIds) {
        DCIMAckNoticeInData in = new DCIMAckNoticeInData();
        in.setAPI_NAME(API_ACK);
        in.setVERSION("1.0");
        in.setNEED_ECODE(false);
        in.setNoticeIds(TextUtils.join(",", noticeIds));
        // The response class is null, so no output type is named for the acknowledgement.
        return startRequest(in, null, T_ACK);
    }
}
