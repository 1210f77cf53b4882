// Stand-in for the AliPrivacy extension's JS-plugin registration (outside privacy SDK; the web container is a host): nothing to register here.
package com.alibaba.wireless.aliprivacyext.plugins;

public class PluginInitializer {
    public static void init() {
    }
}
