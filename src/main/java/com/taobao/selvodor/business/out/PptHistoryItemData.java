/*
 * One PPT explanation history record with its task id, title, input text, status, type and
 * timestamps. A copy constructor duplicates an existing record field by field.
 */
package com.taobao.selvodor.business.out;

/**
 * ppt精讲各个集合单个数据的出参bean
 */
public class PptHistoryItemData {
    public String gmtModified;
    public String gmtCreate;
    public String keyword;
    public long id;
    public String taskId;
    public String taskTitle;
    public String input;   //文本
    public int taskStatus;
    public int taskType;

    /**
     * Leaves strings null and numbers 0 for callers to fill in.
     */
    public PptHistoryItemData() {
    }

    /**
     * Copies all nine fields; a field added to the class must be added here too, or copies keep
     * its default. A null originObj throws NullPointerException.
     */
    public PptHistoryItemData(PptHistoryItemData originObj) {
        this.id = originObj.id;
        this.taskId = originObj.taskId;
        this.taskTitle = originObj.taskTitle;
        this.input = originObj.input;
        this.gmtCreate = originObj.gmtCreate;
        this.gmtModified = originObj.gmtModified;
        this.taskType = originObj.taskType;
        this.taskStatus = originObj.taskStatus;
        this.keyword = originObj.keyword;
    }
}
