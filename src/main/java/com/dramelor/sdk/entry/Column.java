/*
 * Column record linked to a channel through channel_id, with Chinese and English names and a sort
 * value, reporting the name "COLUMN" through getDbname.
 */
package com.dramelor.sdk.entry;

public class Column  extends  AbsOdataBean{
    public String column_cn_id;
    public String column_cn;
    public String column_en;
    public String channel_id;
    /**
     * Sort is stored as a string, and this class neither parses it nor compares by it.
     */
    public String sort;

    public String getChannel_id() {
        return channel_id;
    }

    public String getColumn_cn() {
        // Only the Chinese name has its "###" and "$$$" markers stripped; the other getters return
        // their fields as stored, and a null column_cn throws NullPointerException here.
        return column_cn.replace("###","").replace("$$$","");
    }

    public String getColumn_cn_id() {
        return column_cn_id;
    }

    public String getColumn_en() {
        return column_en;
    }

    @Override
    public String getDbname() {
        return "COLUMN";
    }

    public String getSort() {
        return sort;
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

    public void setColumn_cn(String column_cn) {
        this.column_cn = column_cn;
    }

    public void setColumn_cn_id(String column_cn_id) {
        this.column_cn_id = column_cn_id;
    }

    public void setColumn_en(String column_en) {
        this.column_en = column_en;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }
}
