// Stand-in for the PHA container SDK (outside code, a host): the handler of the SDK's built-in assets (none here).
package com.taobao.pha.core;

public class AssetsHandler {
}
