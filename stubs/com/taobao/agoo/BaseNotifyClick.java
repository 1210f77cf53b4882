// Stand-in for the Agoo push SDK's notification-click helper (outside push gateway): hands the clicked intent to
// onMessage.
package com.taobao.agoo;

import android.content.Context;
import android.content.Intent;

public abstract class BaseNotifyClick {
    protected Context context;

    public void onCreate(Context context, Intent intent) {
        this.context = context;
        onMessage(intent);
    }

    public void onNewIntent(Intent intent) {
        onMessage(intent);
    }

    public abstract void onMessage(Intent intent);
}
