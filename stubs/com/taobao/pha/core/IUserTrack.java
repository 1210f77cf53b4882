// Stand-in for the PHA container SDK (outside code, a host): the host's user-track hook (none set here).
package com.taobao.pha.core;

public interface IUserTrack {
}
