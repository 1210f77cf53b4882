// Stand-in for the PHA container SDK (outside code, a host): the host's broadcast hook (none set here).
package com.taobao.pha.core;

public interface IBroadcastHandler {
}
