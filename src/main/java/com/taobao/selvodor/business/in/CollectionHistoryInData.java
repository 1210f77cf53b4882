/*
 * Request parameters for the history and collection calls, sent as public fields on top of the
 * inherited base request. It carries page-number paging, cursor fields, search text, content and
 * record ids together in one flat object.
 */
package com.taobao.selvodor.business.in;

import com.taobao.ecoupon.network.DianApiInData;

import java.util.List;

/**
 * 历史收藏入参
 */
public class CollectionHistoryInData extends DianApiInData {


    public String type;

    public String titleName;

    public int pageNum;

    public int pageSize;
    public Long cursorId;
    public String cursorTime;
    public String articleTitle;
    public String keyword;
    public String searchMsg;
    public String model;
    public String sessionId;

    public String content;
    public Long docId;
    public List<Long> ids;
}
