// Stand-in for the UC web core's location permission prompt (outside; the web engine is a host).
package com.uc.webview.export;

public class GeolocationPermissions {
    public interface Callback {
        void invoke(String origin, boolean allow, boolean retain);
    }
}
