/*
 * Receives the push broadcast sent by TaobaoIntentService and takes the bundle it carries. It
 * hands a fresh intent holding those extras to AHPushHandler.
 */
package com.mellazo.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.briretec.client.AHPushLog;
import com.briretec.client.handler.AHPushHandler;

public class PushMessageReceiver extends BroadcastReceiver {
    
    public static boolean sRegistered;
    public static PushMessageReceiver sInstance;
    
    @Override
    public final void onReceive(Context context, Intent intent) {
        // Other actions, and broadcasts without the wrapped bundle, are ignored, so a push that
        // arrived with no extras is dropped here.
        if (intent != null && "com.briretec.push.ACTION_PUSH_MESSAGE".equals(intent.getAction())) {
            AHPushLog.d("PushMessageReceiver->onReceive in main process");
            Bundle bundle = intent.getBundleExtra("extra_push_intent");
            if (bundle != null) {

                Intent newIntent = new Intent();
                newIntent.putExtras(bundle);
                AHPushHandler.handlerPushMsg(context, newIntent);
            }
        }
    }
}
