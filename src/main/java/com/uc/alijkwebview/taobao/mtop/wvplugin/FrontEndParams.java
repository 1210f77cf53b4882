/*
 * Holds jsParam, userAgent and pageUrl strings; the constructor sets only jsParam, leaving the
 * other two null.
 */
package com.uc.alijkwebview.taobao.mtop.wvplugin;

class FrontEndParams {
    public String jsParam;
    public String userAgent;
    public String pageUrl;
    public FrontEndParams(String jsParam) {
        this.jsParam = jsParam;
    }
}
