/*
 * Maps a guideline site record to table tb_like through TableName and ColumnName annotations, and
 * getDbname returns "SITE" for the AbsOdataBean base. All fields are plain public strings with
 * getters and setters. The only derived value is the display name, which has its marker sequences
 * removed.
 */
package com.dramelor.sdk.entry;

import app.database.annotation.ColumnName;
import app.database.annotation.TableName;

import java.io.Serializable;

/**
 * The table name tb_like and the "SITE" returned by getDbname are set independently; changing one
 * does not change the other.
 */
@TableName(value = "tb_like")
public class Site extends AbsOdataBean implements Serializable {

    //指南ID
    @ColumnName("site_id")
    public String site_id;
    //指南名字
    @ColumnName("journal_cn")
    public String journal_cn;
    //域名
    @ColumnName("domain")
    public String domain;
    //图标地址
    @ColumnName("image_url")
    public String image_url;
    //创建时间
    @ColumnName("creat")
    public String creat;

    /**
     * Unlike the mapped fields around it, this field has no ColumnName annotation.
     */
    public  String ysj_index;

    @Override
    public String getDbname() {
        return "SITE";
    }

    //编号ID
    @ColumnName("journal_series")
    public String journal_series;
    //专业名称
    @ColumnName("xueke_name")
    public String xueke_name;
    //系列名称
    @ColumnName("xilie_name")
    public String xilie_name;
    //更新方式
    @ColumnName("update_mode")
    public String update_mode;
    //认定方式
    @ColumnName("update_style")
    public String update_style;


    public String getImage_url() {
        return image_url;
    }

    public String getJournal_series() {
        return journal_series;
    }

    public String getXueke_name() {
        return xueke_name;
    }

    public String getXilie_name() {
        return xilie_name;
    }

    public String getUpdate_mode() {
        return update_mode;
    }

    public String getUpdate_style() {
        return update_style;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public void setJournal_series(String journal_series) {
        this.journal_series = journal_series;
    }

    public void setXueke_name(String xueke_name) {
        this.xueke_name = xueke_name;
    }

    public void setXilie_name(String xilie_name) {
        this.xilie_name = xilie_name;
    }

    public void setUpdate_mode(String update_mode) {
        this.update_mode = update_mode;
    }

    public void setUpdate_style(String update_style) {
        this.update_style = update_style;
    }

    public String getSite_id() {
        return site_id;
    }

    public String getDomain() {
        return domain;
    }

    public String getCreat() {
        return creat;
    }

    public void setSite_id(String site_id) {
        this.site_id = site_id;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setCreat(String creat) {
        this.creat = creat;
    }



    /**
     * A second accessor pair over the same image_url field as getImage_url and setImage_url, so
     * both pairs read and write one value.
     */
    public String getImageurl() {
        return image_url;
    }

    public void setImageurl(String imageurl) {
        this.image_url = imageurl;
    }

    //去掉名字中的 ### 和 $$$ 标记
    public String getJournal_cn() {
        // Removes every ### and $$$, so "A###B$$$" becomes "AB". The stored field keeps the
        // markers, and a null name throws.
        return journal_cn.replace("###","").replace("$$$","");

    }

    public void setJournal_cn(String journal_cn) {
        this.journal_cn = journal_cn;
    }
}
