/*
 * Holds a date and its date type for a history entry; as an AuthorBean it always reports the
 * heading "历史" and item type 6.
 */
package com.dramelor.sdk.entry;

import java.io.Serializable;

/**
 * HISTORY_INFO  历史
 *
 */
public class History implements Serializable,AuthorBean {
	public String date;
	public String date_type;

	public String getDate() {
		return date;
	}

	public String getDate_type() {
		return date_type;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setDate_type(String date_type) {
		this.date_type = date_type;
	}

	@Override
	public String getItemTitle() {
		return "历史";
	}

	@Override
	public int getItemType() {
		return 6;
	}
}
