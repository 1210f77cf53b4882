// Stand-in for the PHA container SDK (outside code, a host): the context of a page's bridge call; its target is the page that called.
package com.taobao.pha.core.jsbridge;

public class JSBridgeContext {
    public interface IJSBridgeTarget {
    }
}
