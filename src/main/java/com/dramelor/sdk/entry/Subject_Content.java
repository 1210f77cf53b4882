/*
 * Plain data holder for one directory topic row: id, account id, topic name and value, root parent
 * id and order value, all kept as strings. getDbname returns "CONTENT_SUBJECT" for the
 * AbsOdataBean base, and Subject_Zh holds lists of these rows.
 */
package com.dramelor.sdk.entry;

import java.io.Serializable;

//目录主题表
public class Subject_Content extends AbsOdataBean implements Serializable {

    //关键ID
    public String ys_id;
    //公众号ID
    public String ys_yb_id;
    //目录主题
    public String ys_subject_name;
    //目录主题值
    public String ys_subject_code;
    //根目录主题ID
    public String parent_id;
    //排序
    public String ys_order;

    public String getYs_id() {
        return ys_id;
    }

    public String getYs_yb_id() {
        return ys_yb_id;
    }

    public String getYs_subject_name() {
        return ys_subject_name;
    }

    public String getYs_subject_code() {
        return ys_subject_code;
    }

    /**
     * Links this row to its root topic by id, not by object reference.
     */
    public String getParent_id() {
        return parent_id;
    }

    /**
     * Kept as text, so comparing raw values puts "10" before "9" unless the caller converts them
     * to numbers.
     */
    public String getYs_order() {
        return ys_order;
    }

    public void setYs_id(String ys_id) {
        this.ys_id = ys_id;
    }

    public void setYs_yb_id(String ys_yb_id) {
        this.ys_yb_id = ys_yb_id;
    }

    public void setYs_subject_name(String ys_subject_name) {
        this.ys_subject_name = ys_subject_name;
    }

    public void setYs_subject_code(String ys_subject_code) {
        this.ys_subject_code = ys_subject_code;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public void setYs_order(String ys_order) {
        this.ys_order = ys_order;
    }



    @Override
    public String getDbname() {
        return "CONTENT_SUBJECT";
    }
}
