// Stand-in for the login SDK's broadcast helper (outside): receivers hear each LoginAction (the action is its
// name, "loginType" an extra) through the app's local broadcasts, delivered at once on the sender's thread.
package com.taobao.login4android.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.taobao.selvodor.GlobalConfig;

public class LoginBroadcastHelper {
    public static void registerLoginReceiver(Context context, BroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter();
        for (LoginAction action : LoginAction.values()) {
            filter.addAction(action.name());
        }
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    public static void send(LoginAction action, String loginType) {
        Context context = GlobalConfig.getApplication();
        if (context != null) {
            LocalBroadcastManager.getInstance(context).sendBroadcastSync(new Intent(action.name()).putExtra("loginType", loginType));
        }
    }
}
