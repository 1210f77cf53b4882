package com.briretec.im.business.out;

import com.briretec.im.model.AHIMNotice;

import java.io.Serializable;
import java.util.List;

/** The unread notices of one domain. */
public class DCIMDomainNoticeListOutData implements Serializable {
    public List<AHIMNotice> msgs;
}
