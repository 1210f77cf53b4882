/*
 * Holds the page-track and click-track strings for one page. Each can be set, read or reset to
 * null on its own, and clearAllTrack resets both.
 */
package com.briretec.sourcetrack.data;

/**
 * SinglePageTrackData 单页面的track相关数据
 *
 */

public class SinglePageTrackData {

    /**
     * Null until set and after clearing.
     */
    private String pageTrack;

    private String clickTrack;

    public void clearClickTrack() {
        clickTrack = null;
    }

    public void clearPageTrack(){
        pageTrack = null;
    }

    public void clearAllTrack(){
        clearPageTrack();
        clearClickTrack();
    }

    public String getClickTrack() {
        return clickTrack;
    }

    public String getPageTrack() {
        return pageTrack;
    }

    public void setClickTrack(String clickTrack) {
        this.clickTrack = clickTrack;
    }

    public void setPageTrack(String pageTrack) {
        this.pageTrack = pageTrack;
    }
}
