package com.dramelor.sdk.admin;

import java.util.List;

/**
 * Result of an SDK data request: the rows of one page and the total on the server, or an error.
 */
public interface OnLoadListener<T> {

    void onLoadSucceed(List<T> list, int totalNum);

    void onLoadError(String msg);
}
