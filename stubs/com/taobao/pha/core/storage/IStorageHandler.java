// Stand-in for the PHA container SDK (outside code, a host): the host's storage hook (none set here).
package com.taobao.pha.core.storage;

public interface IStorageHandler {
}
