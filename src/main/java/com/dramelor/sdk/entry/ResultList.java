/*
 * Holds one recommendation with title, link, image, top flag, description, release time, journal
 * and source. It mirrors Recommend, but release_time is a java.util.Date rather than text, there
 * is no nested Content, it does not implement Itemtype, and the top flag is read through getIs_top
 * instead of isIs_top.
 */
package com.dramelor.sdk.entry;

import java.util.Date;

/**
 * 推荐 列表 来自odata
 *
 */
public class ResultList {
    /**
     * A primitive int, so an unset id reads as 0.
     */
    public int articleId;
    public String title;//标题
    public String url;//跳转 url
    public String imageurl;
    public boolean is_top;
    public String description;//描述
    /**
     * A Date, so any text value must be turned into a Date before setRelease_time; unset stays
     * null.
     */
    public Date release_time;//发布时间
    public String journal_cn;

    public String source_cn;//来源

    public int getArticleId() {
        return articleId;
    }

    public String getDescription() {
        return description;
    }

    public String getImageurl() {
        return imageurl;
    }

    /**
     * Uses a get prefix for a boolean, where Recommend uses isIs_top.
     */
    public boolean getIs_top() {
        return is_top;
    }

    public String getJournal_cn() {
        return journal_cn;
    }

    public Date getRelease_time() {
        return release_time;
    }

    public String getSource_cn() {
        return source_cn;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setArticleId(int articleId) {
        this.articleId = articleId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public void setIs_top(boolean is_top) {
        this.is_top = is_top;
    }

    public void setJournal_cn(String journal_cn) {
        this.journal_cn = journal_cn;
    }

    public void setRelease_time(Date release_time) {
        this.release_time = release_time;
    }

    public void setSource_cn(String source_cn) {
        this.source_cn = source_cn;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
