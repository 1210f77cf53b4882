package com.dramelor.sdk.admin;

import com.dramelor.sdk.entry.Content;

/**
 * Set by the host app: puts an article on its own shelf and says whether it is there already.
 */
public interface OnAddBookListener {

    boolean onAddBook(Content content);

    boolean isInBookStore(Content content);
}
