/*
 * Starts the Orange remote configuration client for the given environment, using the application,
 * app key and version from GlobalConfig. It then hands the supplied strings to
 * JKOrangeConfigCenterUtil and registers the Orange ACCS service class with the ACCS client under
 * the name orange. GlobalConfig must already hold those values when init is called.
 */
package com.taobao.selvodor.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.Toast;

import com.taobao.accs.client.GlobalClientInfo;
import com.taobao.selvodor.GlobalConfig;
import com.taobao.diandian.util.AHLog;
import com.taobao.orange.OConfig;
import com.taobao.orange.OConstant;
import com.taobao.orange.OrangeConfig;

public class OrangeInitUtils {

    public static void init(OConstant.ENV environment, String[] strings) {
        String env = environment.toString();
        //global
        OConfig config = new OConfig.Builder()
                .setAppKey(GlobalConfig.getAppKey())
                .setAppVersion(GlobalConfig.getVersion())
                .setEnv(environment.getEnvMode())
                .setServerType(OConstant.SERVER.TAOBAO.ordinal())
                .setIndexUpdateMode(OConstant.UPDMODE.O_XMD.ordinal())
                .setTime(0L)
                .build();
        OrangeConfig.getInstance().init(GlobalConfig.getApplication(), config);
        JKOrangeConfigCenterUtil.getInstance().init(strings);
        //remote
        GlobalClientInfo.getInstance(GlobalConfig.getApplication()).registerService("orange", "com.taobao.orange.accssupport.OrangeAccsService");

        // Only development builds listen for config change broadcasts.
        if (GlobalConfig.isDev()) {
            addReceiveChangeCallback();
        }
    }

    /**
     * Registered on the application context, so it stays active for the process lifetime; each
     * broadcast logs the changed namespace and shows it in a short toast.
     */
    private static void addReceiveChangeCallback() {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String ns = intent.getStringExtra("namespace");
                AHLog.Logd("OrangeAccs", "config change:" + ns);
                Toast.makeText(GlobalConfig.getApplication(), "收到orange " + ns + " 更新", Toast.LENGTH_SHORT).show();
            }
        };
        IntentFilter filter = new IntentFilter("com.taobao.orange.monitor.DATA");
        GlobalConfig.getApplication().registerReceiver(receiver, filter);
    }
}
