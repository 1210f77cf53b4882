/*
 * Holds one image entry: its image URL, notes and title. MyCagegory keeps these in its list_media
 * list.
 */
package com.dramelor.sdk.entry;

import java.io.Serializable;

/**
 * MEDIA_INFO   图片
 *
 */
public class Medias implements Serializable {
	public String imgurl;
	public String notes;
	public String title;

	public String getImgurl() {
		return imgurl;
	}

	public String getNotes() {
		return notes;
	}

	public String getTitle() {
		return title;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
