/*
 * Plain mutable holder for a trade number and a back URL string.
 */
package com.uc.alijkwebview.taobao.mtop.wvplugin;

public class JKMtopWVPluginPayEvent {
    public String tradeNo;
    public String backUrl;
}
