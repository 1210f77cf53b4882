/*
 * Issue record for a channel, holding year, volume, issue, page range, publication date, prices
 * and a title image, and reporting the name "CHANNEL" through getDbname. The getters for channel
 * name, year, volume, issue, publication date and title image strip every "###" and "$$$" marker
 * before returning, and the other getters return the raw field. compareTo parses the cleaned year,
 * volume and issue as integers to order two channels.
 */
package com.dramelor.sdk.entry;

import java.io.Serializable;

public class Channel extends  AbsOdataBean implements Serializable,Comparable<Channel>{

    public String site_id;
    public String channel_id;
    public String channel_name;
    public String issue_year;
    public String issue_vol;
    public String issue_issue;
    public String issue_start_pag;
    public String issue_end_page;
    public String issue_pub_date;
    public String favorable_price;
    public String title_img;
    public String price;

    public String getChannel_id() {
        return channel_id;
    }

    public String getChannel_name() {
        // Removes every occurrence of both markers, so "###2021$$$" becomes "2021"; the field must
        // be non-null, or replace throws NullPointerException.
        return channel_name.replace("###","").replace("$$$","");
    }

    /**
     * Constant name reported for this bean type, which differs from the "COLUMN" that Column
     * returns.
     */
    @Override
    public String getDbname() {
        return "CHANNEL";
    }

    public String getFavorable_price() {
        return favorable_price;
    }

    public String getIssue_end_page() {
        return issue_end_page;
    }

    public String getIssue_issue() {
        return issue_issue.replace("###","").replace("$$$","");
    }

    public String getIssue_pub_date() {
        return issue_pub_date.replace("###","").replace("$$$","");
    }

    public String getIssue_start_pag() {
        return issue_start_pag;
    }

    public String getIssue_vol() {
        return issue_vol.replace("###","").replace("$$$","");
    }

    public String getIssue_year() {
        return issue_year.replace("###","").replace("$$$","");
    }

    public String getPrice() {
        return price;
    }

    public String getSite_id() {
        return site_id;
    }

    public String getTitle_img() {
        return title_img.replace("###","").replace("$$$","");
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

    public void setChannel_name(String channel_name) {
        this.channel_name = channel_name;
    }

    public void setFavorable_price(String favorable_price) {
        this.favorable_price = favorable_price;
    }

    public void setIssue_end_page(String issue_end_page) {
        this.issue_end_page = issue_end_page;
    }

    public void setIssue_issue(String issue_issue) {
        this.issue_issue = issue_issue;
    }

    public void setIssue_pub_date(String issue_pub_date) {
        this.issue_pub_date = issue_pub_date;
    }

    public void setIssue_start_pag(String issue_start_pag) {
        this.issue_start_pag = issue_start_pag;
    }

    public void setIssue_vol(String issue_vol) {
        this.issue_vol = issue_vol;
    }

    public void setIssue_year(String issue_year) {
        this.issue_year = issue_year;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setSite_id(String site_id) {
        this.site_id = site_id;
    }

    public void setTitle_img(String title_img) {
        this.title_img = title_img;
    }

    /**
     * Orders by year ascending; within the same year, by volume descending, and within the same
     * volume, by issue descending. Example: 2020/1/1 against 2021/1/1 gives -1, and 2021/1/2
     * against 2021/1/3 gives 1, so issue 3 sorts first.
     */
    @Override
    public int compareTo(Channel o) {
        // Any exception, such as a non-numeric value or a null field reaching replace, lands in
        // the catch and returns 0, which treats the two channels as equal.
        try {
            int ayear = Integer.parseInt(getIssue_year());
            int byear = Integer.parseInt(o.getIssue_year());
            if (ayear==byear){
               // Volumes are parsed only when the years match, and issues only when the volumes
               // also match, so a bad volume string matters only within the same year.
               int avol = Integer.parseInt(getIssue_vol());
               int bvol = Integer.parseInt(o.getIssue_vol());
               if (avol==bvol){
                   int aissue=Integer.parseInt(getIssue_issue());
                   int bissue=Integer.parseInt(o.getIssue_issue());
                   return  bissue-aissue;
               }
               //    逆序
                 return bvol-avol;
            }
           return  ayear- byear;
        }catch (Exception e){
            //抛出异常默认相同

            return  0;
        }

    }
}
