/*
 * Represents one specialty category of guideline sites as an id, a name and a parent id. Through
 * Abs_Subject it exposes the name as both title and code, and Where turns each name into an
 * xueke_name condition.
 */
package com.dramelor.sdk.entry;

//指南专业分类
public class Site_Subject extends AbsOdataBean implements Abs_Subject {

    public String ys_id;
    //名字
    public String ys_name;
    //父ID
    public String ys_parent_id;

    public String getYs_id() {
        return ys_id;
    }

    public String getYs_name() {
        return ys_name;
    }

    public String getYs_parent_id() {
        return ys_parent_id;
    }

    public void setYs_id(String ys_id) {
        this.ys_id = ys_id;
    }

    public void setYs_name(String ys_name) {
        this.ys_name = ys_name;
    }

    public void setYs_parent_id(String ys_parent_id) {
        this.ys_parent_id = ys_parent_id;
    }


    @Override
    public String getTitle() {
        return this.ys_name;
    }

    @Override
    public Object getCode() {
        return this.ys_name;
    }

    @Override
    public String getDbname() {
        return "SITE_SUBJECT";
    }
}
