/*
 * Holds one recommendation for a list: title, link, image, top flag, description, release time as
 * text, journal, source and an optional nested Content record. Data carries these in its
 * resultList. As an Itemtype it always reports item type 3. ResultList has nearly the same fields,
 * but there release_time is a Date, there is no content field, and Itemtype is not implemented.
 */
package com.dramelor.sdk.entry;

/**
 * 推荐 列表 来自odata
 *
 */
public class Recommend implements Itemtype {
    /**
     * A primitive int, so an unset id reads as 0 rather than null.
     */
    public int articleId;
    public String title;//标题
    public String url;//跳转 url
    public String imageurl;
    /**
     * Read through isIs_top, the boolean getter form, which defaults to false when unset.
     */
    public boolean is_top;
    public String description;//描述
    /**
     * Kept as text here; ResultList holds the same value as a Date.
     */
    public String release_time;//发布时间
    public String journal_cn;
    /**
     * Stays null unless setContent is called, so callers must check it before use.
     */
    public Content content;
    public String source_cn;//来源

    public int getArticleId() {
        return articleId;
    }

    public Content getContent() {
        return content;
    }

    public String getDescription() {
        return description;
    }

    public String getImageurl() {
        return imageurl;
    }

    @Override
    public int getItemType() {
        // Fixed item type for every recommendation.
        return 3;
    }

    public String getJournal_cn() {
        return journal_cn;
    }

    public String getRelease_time() {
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

    public boolean isIs_top() {
        return is_top;
    }

    public void setArticleId(int articleId) {
        this.articleId = articleId;
    }

    public void setContent(Content content) {
        this.content = content;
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

    public void setRelease_time(String release_time) {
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
