// Stand-in for the PHA container SDK (outside code, a host): the tab bar page of a PHA app.
package com.taobao.pha.core.model;

public class TabBarModel extends PageModel {
}
