/*
 * Contract for a component that supplies the ad-block script, lists CSS hide rules for a page url
 * and decides whether a request gets blocked.
 */
package com.uc.alijkwebview.taobao.adblock;

import androidx.annotation.NonNull;

import com.uc.webview.export.WebResourceRequest;

import java.util.List;

public interface IADBlockDelegate {
    String getAdblockJs();

    List<String> getCSSHideRules(@NonNull String url, boolean flag);

    boolean shouldBlockRequest(String url, WebResourceRequest request, int type, String domain, boolean flag, WebADStatistics statistics);
}
