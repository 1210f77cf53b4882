/*
 * Plain data object holding an event name and a parameter string as public fields.
 */
package com.briretec.inspect.windvane;

import com.briretec.client.base.BaseDO;

public class H5ToNativeEvent implements BaseDO {

    // 事件名称
    public String eventName;
    // 事件内容
    public String param;

    public H5ToNativeEvent() {
    }
}
