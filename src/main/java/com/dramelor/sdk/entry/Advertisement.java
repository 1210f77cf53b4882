/*
 * Plain mutable holder for one advertisement record: public string fields with matching getters
 * and setters, and no validation or derived values.
 */
package com.dramelor.sdk.entry;

/**
 * 描述： 广告信息 javabean
 */

public class Advertisement {

    /**
     * Fields are public, so callers can read and write them directly without the accessors;
     * nothing here checks for null.
     */
    public String description;
    /**
     * Three download URLs are stored separately under the l, m and s prefixes, and this class
     * never chooses between them.
     */
    public String ldownloadurl;
    public String link;
    public String mdownloadurl;
    public String sdownloadurl;
    public String title;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLdownloadurl() {
        return ldownloadurl;
    }

    public void setLdownloadurl(String ldownloadurl) {
        this.ldownloadurl = ldownloadurl;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getMdownloadurl() {
        return mdownloadurl;
    }

    public void setMdownloadurl(String mdownloadurl) {
        this.mdownloadurl = mdownloadurl;
    }

    public String getSdownloadurl() {
        return sdownloadurl;
    }

    public void setSdownloadurl(String sdownloadurl) {
        this.sdownloadurl = sdownloadurl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
