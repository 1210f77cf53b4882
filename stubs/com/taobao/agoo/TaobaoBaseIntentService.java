// Stand-in for the Agoo push SDK's message service (outside push gateway): each intent it is started with is a push
// message, handed to onMessage at once.
package com.taobao.agoo;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class TaobaoBaseIntentService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            onMessage(this, intent);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    protected abstract void onError(Context context, String error);

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onRegistered(Context context, String token);

    protected abstract void onUnregistered(Context context, String token);
}
