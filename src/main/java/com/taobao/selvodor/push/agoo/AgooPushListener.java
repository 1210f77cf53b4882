package com.taobao.selvodor.push.agoo;

import com.taobao.selvodor.push.PushApiOutData;

/**
 * Receives each parsed push message.
 */
public interface AgooPushListener {
    void onPushMessage(PushApiOutData outData);
}
