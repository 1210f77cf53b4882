package com.dramelor.sdk.entry;

/**
 * One display row. Types used by Author: 0 is a section header, 1 the keyword row, 4
 * correspondence, 5 editor.
 */
public interface AuthorBean {

    String getItemTitle();
    int getItemType();
}
