// Stand-in for the PHA container SDK (outside code, a host): the host's log sink.
package com.taobao.pha.core;

public interface ILogHandler {
    void logd(String tag, String message);

    void loge(String tag, String message);

    void logi(String tag, String message);

    void logw(String tag, String message);
}
