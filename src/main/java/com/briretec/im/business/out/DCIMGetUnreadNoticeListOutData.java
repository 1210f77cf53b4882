package com.briretec.im.business.out;

import java.io.Serializable;
import java.util.Map;

/** The unread-notice answer: the notices of each domain asked for, by domain. */
public class DCIMGetUnreadNoticeListOutData implements Serializable {
    public Map<String, DCIMDomainNoticeListOutData> domains;
}
