/*
 * Response bean for one entry of a history or collection list, mixing history fields, study fields
 * and collected-document fields in one flat object.
 */
package com.taobao.selvodor.business.out;

/**
 * 各个集合单个数据的出参bean
 */
public class CollectionHistoryItemData {

    public String historyType;
    public String historyTime;
    public String searchMsg;

    /**
     * Primitive long, so an entry with no id reads as 0, not null.
     */
    public long id;
    public String studyType;
    public String keyword;//关键词
    public String type;
    public boolean canReadOriginPdf;
    public String icon;


    public String sessionId;
    public String taskId;
    /**
     * docId is a String here, while the request bean carries docId as a Long.
     */
    public String docId;
    public String messageId;
    public String articleTitle;
    public String content;
    public String collectTime;
    public String router;
    public String docType;

}
