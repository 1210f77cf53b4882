// Stand-in for the PHA container SDK (outside code, a host): the tab header page of a PHA app.
package com.taobao.pha.core.model;

public class TabHeaderModel extends PageModel {
}
