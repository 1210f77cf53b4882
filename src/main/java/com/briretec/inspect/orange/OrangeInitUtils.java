/*
 * Sets up the Orange config client in a fixed order. It builds an OConfig from GlobalConfig's app
 * key and version plus the given environment, and initialises OrangeConfig with the application.
 * It then hands the namespace groups to JKOrangeConfigCenterUtil, registers a change-notice
 * receiver in dev builds only, and finally adds a channel candidate. The class keeps no state of
 * its own; everything it sets lives in the libraries it calls.
 */
package com.briretec.inspect.orange;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.Toast;

import com.briretec.inspect.boot.AppConfig;
import com.taobao.selvodor.GlobalConfig;
import com.taobao.selvodor.utils.JKOrangeConfigCenterUtil;
import com.taobao.diandian.util.AHLog;
import com.taobao.orange.OCandidate;
import com.taobao.orange.OConfig;
import com.taobao.orange.OConstant;
import com.taobao.orange.OrangeConfig;
import com.taobao.orange.candidate.StringCompare;

public class OrangeInitUtils {

    /**
     * Registers a candidate named "channelId" whose value is AppConfig's channel id, compared with
     * StringCompare.
     */
    private static void addCandidate() {
        OrangeConfig.getInstance().addCandidate(new OCandidate("channelId", AppConfig.getChanelId(), new StringCompare()));
    }

    private static void addReceiveChangeCallback() {
        // Shows a short toast naming the namespace taken from the broadcast's "namespace" extra
        // and logs the same name.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String namespace = intent.getStringExtra("namespace");
                AHLog.Logd("OrangeAccs", "config change:" + namespace);
                Toast.makeText(GlobalConfig.getApplication(), "收到orange " + namespace + " 更新", Toast.LENGTH_SHORT).show();
            }
        };
        IntentFilter intentFilter = new IntentFilter("com.taobao.orange.monitor.DATA");
        // Registered on the application context rather than an activity, so it is tied to the
        // application and not to any screen.
        GlobalConfig.getApplication().registerReceiver(receiver, intentFilter);
    }

    public static void init(OConstant.ENV env, String[] groups) {
        env.toString();
        // Only the environment mode varies with env; the probe, ack and dc hosts are the same for
        // both. The index update mode is passed as the ordinal of O_ALL, not as the enum value.
        OConfig config = new OConfig.Builder()
                .setAppKey(GlobalConfig.getAppKey())
                .setAppVersion(GlobalConfig.getVersion())
                .setEnv(env.getEnvMode())
                .setProbeHosts(new String[]{"acs-m.health-app.example", "acs-wapa.health-app.example"})
                .setAckHost("acs-wapa.health-app.example")
                .setDcHost("acs-wapa.health-app.example")
                .setIndexUpdateMode(OConstant.UPDMODE.O_ALL.ordinal())
                .build();
        // OrangeConfig is initialised before the group list is handed to JKOrangeConfigCenterUtil
        // and before the candidate is added.
        OrangeConfig.getInstance().init(GlobalConfig.getApplication(), config);
        JKOrangeConfigCenterUtil.getInstance().init(groups);
        // The change-notice toast is registered only in dev builds; other builds skip it.
        if (GlobalConfig.isDev()) {
            addReceiveChangeCallback();
        }
        addCandidate();
    }
}
