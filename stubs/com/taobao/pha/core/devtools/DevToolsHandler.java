// Stand-in for the PHA container SDK (outside code, a host): the dev-tools hook (no dev tools here).
package com.taobao.pha.core.devtools;

public class DevToolsHandler {
}
