/*
 * Title and url pair, where the title is shown and the url is opened on tap.
 */
package com.taobao.mobile.dipei.login.view;

/**
 * @Desc 协议参数
 */
public class ProtocolData {
    public String title;
    public String url;

    public ProtocolData(String title, String url) {
        this.title = title;
        this.url = url;
    }
}
