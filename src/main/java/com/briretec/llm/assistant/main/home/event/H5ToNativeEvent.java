/*
 * Plain data holder carrying an event string and its param string.
 */
package com.briretec.llm.assistant.main.home.event;

import com.briretec.client.base.BaseDO;

/**
 *  回调数据
 */
public class H5ToNativeEvent implements BaseDO {
    public String event;
    public String param;
}
