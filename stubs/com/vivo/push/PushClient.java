// Stand-in for vivo's push client (a phone maker's push service, not rebuilt): no push service here, turning push
// on answers an error state and there is no reg id.
package com.vivo.push;

import android.content.Context;

public class PushClient {
    public static PushClient getInstance(Context context) {
        return new PushClient();
    }

    public void initialize() {
    }

    public void turnOnPush(IPushActionListener listener) {
        if (listener != null) listener.onStateChanged(-1);
    }

    public String getRegId() {
        return null;
    }
}
