/*
 * Holds one footnote entry with bold and content text; as an AuthorBean it reports the heading
 * "作者声明", as Contrib does, but item type 2.
 */
package com.dramelor.sdk.entry;

import java.io.Serializable;

/**
 * 脚注
 *
 */
public class Fn implements Serializable,AuthorBean {
	public String bold;
	public String content;

	public String getBold() {
		return bold;
	}

	public String getContent() {
		return content;
	}

	public void setBold(String bold) {
		this.bold = bold;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public String getItemTitle() {
		return "作者声明";
	}

	@Override
	public int getItemType() {
		return 2;
	}
}
