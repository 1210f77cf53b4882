/*
 * Receives template download results: the cached items on success, the failed items on failure.
 */
package com.briretec.dinamicX.api;

import com.taobao.android.dinamicx.template.download.DXTemplateItem;

import java.util.List;

public interface IDXDownloadListener {

    void onSuccess(List<DXTemplateItem> cacheList);

    void onFailer(List<DXTemplateItem> errors);
}
