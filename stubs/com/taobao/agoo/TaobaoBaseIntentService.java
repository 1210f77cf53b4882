// Stand-in for the Agoo push SDK's message service (outside push gateway): each intent it is started with is a push
// message handed to onMessage.
package com.taobao.agoo;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class TaobaoBaseIntentService extends IntentService {
    public TaobaoBaseIntentService() {
        super("TaobaoBaseIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            onMessage(this, intent);
        }
    }

    protected abstract void onError(Context context, String error);

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onRegistered(Context context, String token);

    protected abstract void onUnregistered(Context context, String token);
}
