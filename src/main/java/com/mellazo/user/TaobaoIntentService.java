/*
 * Receives push callbacks from its base service. Registration, unregistration and errors are only
 * logged, while each message is forwarded to PushMessageReceiver as a broadcast within the app.
 */
package com.mellazo.user;

import android.content.Context;
import android.content.Intent;

import com.briretec.client.AHPushLog;
import com.taobao.agoo.TaobaoBaseIntentService;

public class TaobaoIntentService extends TaobaoBaseIntentService {

    @Override
    public final void onError(Context context, String s) {
        AHPushLog.d("onError" + "->s=" + s);
    }

    @Override
    public final void onMessage(Context context, Intent intent) {
        try {
            // 创建一个 Intent 来包装原始 Intent 的数据
            Intent mainProcessIntent = new Intent("com.briretec.push.ACTION_PUSH_MESSAGE");
            // Setting the package limits delivery to receivers in this app.
            mainProcessIntent.setPackage(context.getPackageName());

            // 复制原始 Intent 的所有 extras
            if (intent.getExtras() != null) {
                mainProcessIntent.putExtra("extra_push_intent", intent.getExtras());
            }

            // 发送广播到主进程
            context.sendBroadcast(mainProcessIntent);

            AHPushLog.d("sendToMainProcess->message sent to main process");

        } catch (Exception e) {
            AHPushLog.d("sendToMainProcess->error: " + e.getMessage());
        }
    }

    @Override
    public final void onRegistered(Context context, String s) {
        AHPushLog.d("onRegistered" + "->s=" + s);
    }

    @Override
    public final void onUnregistered(Context context, String s) {
        AHPushLog.d("onUnregistered" + "->s=" + s);
    }
}
