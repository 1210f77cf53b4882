/*
 * Base class for push callbacks: preHandlerModel may replace an incoming model before it is
 * handled and returns it unchanged by default, and onMessage does nothing unless overridden.
 */
package com.briretec.client;

import com.briretec.client.model.PushBaseModel;

public abstract class PushListener {

    public PushBaseModel preHandlerModel(PushBaseModel pushBaseModel) {
        return pushBaseModel;
    }

    /**
     * 接收Push实体
     * @param pushBaseModel 推送实体
     */
    public void onMessage(PushBaseModel pushBaseModel) {

    }
}
