// Stand-in for the PHA container SDK (outside code, a host): one page of a PHA app.
package com.taobao.pha.core.model;

public class PageModel {
    public String url;
}
