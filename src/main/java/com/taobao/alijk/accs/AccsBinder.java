/*
 * Registers the app with the push service and then binds the signed-in user to it. bind picks a
 * mode from the app environment, reads the vendor keys from secure storage, builds a channel
 * config and registers it; the register callback binds the user id as soon as registration
 * succeeds. The static ReceiverCallback gives a second route: when the bind result code is 200, it
 * schedules bindUser on the main looper 2 seconds later and posts ACCSEvent(0) on the EventBus.
 * bindUser returns early in any process whose name contains ":channel" and when no user is logged
 * in.
 */
package com.taobao.alijk.accs;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.briretec.client.AHPushLog;
import com.briretec.client.PushConstant;
import com.briretec.client.accs.AHAccsListenerMgr;
import com.briretec.client.accs.AccsHelper;
import com.briretec.client.accs.callback.ReceiverCallback;
import com.briretec.client.ahpush.AHPushRegister;
import com.briretec.client.callback.IPushChannelCallback;
import com.briretec.client.config.provider.UserInfoHelper;
import com.briretec.client.model.PushChannelConfig;
import com.briretec.client.uitils.SecurityGuardUtil;
import com.taobao.selvodor.GlobalConfig;
import com.taobao.selvodor.model.UserInfo;
import com.briretec.client.system.ProcessUtil;
import com.taobao.diandian.util.AHLog;
import com.taobao.mobile.dipei.util.GetAppKeyFromSecurity;
import com.taobao.tao.log.TLog;

import de.greenrobot.event.EventBus;

import java.util.Map;

public class AccsBinder {

	private static final String TAG = "AccsBinder";

	/**
	 * Static, so it is shared by every bind call; it stays null until the first bind call creates
	 * it.
	 */
	private static ReceiverCallback sReceiverCallback;


	/**
	 * appKey and paramMap are never read. The config takes its key from
	 * GetAppKeyFromSecurity.getAppKey(0). The ReceiverCallback is registered only on the first call.
	 */
	public static void bind(final Context context, String appKey, Map<String,String> paramMap){
		int mode = 0;

		// Maps the environment to the last build argument: DAILY gives 2, PREVIEW gives 1, and any
		// other value gives 0.
		switch(GlobalConfig.APP_ENVIRONMENT){
			case DAILY:
				mode = 2;
				break;
			case PREVIEW:
				mode = 1;
				break;
			default:
				mode = 0;
				break;
		}
		String xiaomi_app_key = SecurityGuardUtil.getExtraData(GlobalConfig.getApplication(), "xiaomi_appkey");
		String oppo_app_key = SecurityGuardUtil.getExtraData(GlobalConfig.getApplication(), "oppo_secret");
		// Logs only whether each key is present, for example "true:false" when only the xiaomi key
		// was found, and never the key values.
		AHLog.Loge(TAG, !TextUtils.isEmpty(xiaomi_app_key) + ":" + !TextUtils.isEmpty(oppo_app_key));
		PushChannelConfig config = new PushChannelConfig.Builder().setXiaomiChannel(null, xiaomi_app_key).setOppoChannel(null, oppo_app_key).build(GetAppKeyFromSecurity.getAppKey(0), GlobalConfig.getTTID(),mode);
		// Any exception from register is caught and only logged, so the listener registration
		// below still runs.
		try {
			AHPushRegister.register(context, config, new IPushChannelCallback() {
				@Override
				public void onSuccess(String s) {
					// The id comes from UserInfoHelper and no login check is made on this path,
					// unlike bindUser.
					AccsHelper.bindUser(UserInfoHelper.getUserId());
				}

				@Override
				public void onFailure(String errorCode, String errorMsg) {
					AHPushLog.e("accsregister onFailure ," + "errorCode" + errorCode + "errorMsg" + errorMsg);
				}

				@Override
				public void onChannelCallback(PushConstant.channel channel) {

				}
			});
		}catch (Exception e){
			AHPushLog.e(new StringBuilder().append("bind: ").append(e.getMessage()).toString());
		}
		if (sReceiverCallback == null) {
		sReceiverCallback = new ReceiverCallback() {
			@Override
			public void onBindApp(int i) {
				super.onBindApp(i);
				// Only code 200 starts the delayed user bind and the event; any other code is only
				// logged below.
				if (i == 200) {
					TLog.logi(TAG, "bindApp success, begin to bind user async.");
					// The main-looper Handler runs bindUser on the main thread 2 * 1000L = 2000 ms
					// later, whatever thread delivered the callback.
					new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
						@Override
						public void run() {
							bindUser(GlobalConfig.getApplication());
						}
					}, 2 * 1000L);
					EventBus.getDefault().post(new ACCSEvent(0));
				}
				TLog.logi(TAG, String.format("onBindApp:errorCode %d", i));
			}
		};
		AHAccsListenerMgr.getInstance().registerListener(sReceiverCallback);
		}
	}

	public static void bindUser(Context context) {
		String procName = ProcessUtil.getCurrProcessName(context);
		TLog.logi(TAG, "bindUser, procName = " + procName);
		// An empty process name counts as a non-channel process; a name such as "app:channel"
		// takes the else branch and returns.
		if (TextUtils.isEmpty(procName) || !procName.contains(":channel")) {
			if (UserInfo.getInstance().isLogin()) {
				String userID = UserInfo.getInstance().getUserId();
				TLog.logi(TAG, "bindUser userId=" + userID);
				// A non-null UserInfo id is the condition, but the id passed to AccsHelper is read
				// separately from UserInfoHelper.
				if (userID != null) {
					try {
						AccsHelper.bindUser(UserInfoHelper.getUserId());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				TLog.logi(TAG, "bindUser no login");
			}
		} else {
			TLog.logi(TAG, "accs channel process, returned");
		}

	}
}
