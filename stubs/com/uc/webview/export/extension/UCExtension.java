// Stand-in for the UC web core's extension (outside; the web engine is a host): keeps the provider of script
// injected into each page.
package com.uc.webview.export.extension;

public class UCExtension {
    public interface InjectJSProvider {
        String getJS(int urlCount);
    }

    private InjectJSProvider injectJSProvider;
    private int injectJSType;

    public void setInjectJSProvider(InjectJSProvider provider, int type) {
        injectJSProvider = provider;
        injectJSType = type;
    }

    public InjectJSProvider getInjectJSProvider() {
        return injectJSProvider;
    }
}
