/*
 * Represents a topic category together with its child Subject_Content rows. Through Abs_Subject it
 * exposes the category value as the title and the child list as the code. Identity rests on yb_id
 * alone, so equals and hashCode ignore every other field.
 */
package com.dramelor.sdk.entry;

import java.util.List;
import java.util.Objects;

//主题表
public class Subject_Zh extends AbsOdataBean implements Abs_Subject  {

    //关键ID
    public String yb_id;
    //分类主题
    public String yb_value;
    //主题编码
    public String yb_key;
    //是否显示
    public String yb_show;

    public List<Subject_Content> list;

    public List<Subject_Content> getList() {
        return list;
    }

    public void setList(List<Subject_Content> list) {
        this.list = list;
    }

    public String getYb_id() {
        return yb_id;
    }

    public String getYb_value() {
        return yb_value;
    }

    public String getYb_key() {
        return yb_key;
    }

    public String getYb_show() {
        return yb_show;
    }

    public void setYb_id(String yb_id) {
        this.yb_id = yb_id;
    }

    public void setYb_value(String yb_value) {
        this.yb_value = yb_value;
    }

    public void setYb_key(String yb_key) {
        this.yb_key = yb_key;
    }

    public void setYb_show(String yb_show) {
        this.yb_show = yb_show;
    }

    @Override
    public String getTitle() {
        return this.yb_value;
    }

    @Override
    public Object getCode() {
        // Returns the child list itself, which is null if setList was never called.
        return this.list;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact class, so a subclass instance never equals a Subject_Zh. Two objects
        // with the same yb_id are equal even if their lists differ.
        if (o == null || Subject_Zh.class != o.getClass()) return false;
        Subject_Zh subject_zh = (Subject_Zh) o;
        return Objects.equals(yb_id, subject_zh.yb_id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(yb_id);
    }

    @Override
    public String getDbname() {
        return "SUBJECT_ZH";
    }
}
