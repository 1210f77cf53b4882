/*
 * Holds one author statement entry (affiliation, name and type) for a detail list; as an
 * AuthorBean it always reports the heading "作者声明" and item type 3.
 */
package com.dramelor.sdk.entry;

import java.io.Serializable;

/**
 * 作者和作者 声明
 *
 */
public class Contrib implements Serializable,AuthorBean {
	public String aff;
	public String name;
	public String type;

	@Override
	public String getItemTitle() {
		return "作者声明";
	}

	@Override
	public int getItemType() {
		return 3;
	}

	public String getAff() {
		return aff;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public void setAff(String aff) {
		this.aff = aff;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(String type) {
		this.type = type;
	}
}
