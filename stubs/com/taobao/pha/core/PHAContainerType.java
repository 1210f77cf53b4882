// Stand-in for the PHA container SDK (outside code, a host): the kinds of container a PHA app runs in.
package com.taobao.pha.core;

public enum PHAContainerType {
    GENERIC
}
