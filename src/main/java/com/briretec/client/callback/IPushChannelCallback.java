package com.briretec.client.callback;

import com.briretec.client.PushConstant;
import com.briretec.client.accs.callback.IAccsRegisterCallback;

/**
 * AHPushRegister's callback: the push registration result, and the phone maker's channel that is
 * being registered.
 */
public interface IPushChannelCallback extends IAccsRegisterCallback {
    void onChannelCallback(PushConstant.channel channel);
}
