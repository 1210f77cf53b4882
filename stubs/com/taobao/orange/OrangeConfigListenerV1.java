// Stand-in for Orange's older update listener (outside SDK): told when a namespace changes.
package com.taobao.orange;

public interface OrangeConfigListenerV1 {
    void onConfigUpdate(String groupName, boolean isFromCache);
}
