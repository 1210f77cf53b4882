/*
 * Receives the click and dismiss broadcasts that AHPushNotification attaches to its notifications
 * and forwards each one, by action, to the listener manager.
 */
package com.briretec.client.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.briretec.client.AHPushLog;
import com.briretec.client.handler.AHPushListenerMgr;
import com.taobao.agoo.TaobaoRegister;

public class NotificationClickReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Intents without an action are ignored, and unknown actions match neither branch and do
		// nothing.
		if(null == intent || TextUtils.isEmpty(intent.getAction())) {
			return;
		}
		String action = intent.getAction();
		String messageId = intent.getStringExtra("bundle_message_id");
		if(action.equals("action.selvodor.push.notification.click")) {
			AHPushLog.i("notification clicked,msgid=====" + messageId);
			// The whole intent is passed on, so the listener reads the message extras itself.
			AHPushListenerMgr.getInstance().onNoticationClicked(context, intent);
		} else if (action.equals("action.selvodor.push.notification.dismiss")){
			AHPushLog.i("notification dismiss=====" + messageId);
			// On dismissal the message id is reported to TaobaoRegister before the listeners are
			// told.
			TaobaoRegister.dismissMessage(context, messageId, null);
			AHPushListenerMgr.getInstance().onNoticationDismiss(messageId);
		}
	}
}
