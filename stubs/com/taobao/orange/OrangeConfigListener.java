// Stand-in for Orange's older config listener (outside remote-config SDK): told the namespace that changed.
package com.taobao.orange;

public interface OrangeConfigListener {
    void onConfigUpdate(String namespace);
}
