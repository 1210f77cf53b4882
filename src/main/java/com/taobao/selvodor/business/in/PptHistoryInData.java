/*
 * Request parameters for the PPT explanation history calls: a keyword filter, a task id, page
 * number and size, and a new title.
 */
package com.taobao.selvodor.business.in;

import com.taobao.ecoupon.network.DianApiInData;

/**
 * ppt精讲 历史记录 入参
 */
public class PptHistoryInData extends DianApiInData {

    public String keyword;
    public String taskId;
    public int pageNo;
    public int pageSize;
    public String newTitle;
}
