// Stand-in for the PHA container SDK (outside code, a host): the host's downgrade hook (none set here).
package com.taobao.pha.core.tabcontainer;

public interface IDowngradeHandler {
}
