// Stand-in for the PHA container SDK (outside code, a host): the host's offline-package hook (none set here).
package com.taobao.pha.core.tabcontainer;

public interface IPackageResourceHandler {
}
