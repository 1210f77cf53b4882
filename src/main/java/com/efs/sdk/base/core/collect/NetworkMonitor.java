/*
 * Tracks the current network type and reports it as the "net" log field. Any message on the
 * background handler registers this object for connectivity broadcasts, with a limited retry when
 * registration throws. Each broadcast hands run to a work thread, which checks the network-state
 * permission, classifies the active network and stores the result in networkState for fillLog to
 * read. Until the first broadcast is handled, fillLog reports "disconnected".
 */
package com.efs.sdk.base.core.collect;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.efs.sdk.base.core.common.Logger2;
import com.efs.sdk.base.core.util.Digest;
import com.efs.sdk.base.core.util.concurrent.BackGroundThreadUtil;
import com.efs.sdk.base.core.util.concurrent.WorkThreadUtil;
import com.efs.sdk.base.cache.InfoProvider;
import com.efs.sdk.base.protocol.AbsLog;

public final class NetworkMonitor extends BroadcastReceiver implements Handler.Callback, InfoProvider, Runnable {
    public static volatile NetworkMonitor instance;
    /**
     * Counts failed registrations: failures 1 and 2 schedule a retry and the third does not, so
     * one message leads to at most three attempts.
     */
    public int failCount = 0;
    public String networkState = "disconnected";
    public final Context context;
    public final Handler handler;

    public NetworkMonitor(Application application) {
        this.context = application;
        // Messages are handled on the shared background HandlerThread, so registration runs off
        // the caller's thread.
        this.handler = new Handler(BackGroundThreadUtil.sHandlerThread.getLooper(), this);
    }

    @Override
    public final void fillLog(AbsLog absLog) {
        absLog.insertInfo("net", this.networkState);
    }

    @Override
    public final boolean handleMessage(Message message) {
        // The message's what value is not checked; any message triggers a registration attempt.
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            this.context.registerReceiver(this, intentFilter);
        } catch (Throwable th) {
            Logger2.error("WPK.Network", th);
            int i = this.failCount + 1;
            this.failCount = i;
            if (i < 3) {
                // The retry is sent with what 3 after 6000 ms.
                this.handler.sendEmptyMessageDelayed(3, 6000);
            }
        }
        // Returns true so the Handler treats the message as handled.
        return true;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Broadcasts arrive on the main thread, so the classification work is moved to a work
        // thread.
        WorkThreadUtil.submit(this);
    }

    @Override
    public final void run() {
        String str;
        Context context = this.context;
        boolean permitted = false;
        try {
            // 0 is PackageManager.PERMISSION_GRANTED; a lookup that throws counts as not granted
            // and gives "denied".
            if (context.getPackageManager().checkPermission("android.permission.ACCESS_NETWORK_STATE", context.getPackageName()) == 0) {
                permitted = true;
            }
        } catch (Throwable th) {
        }
        if (!permitted) {
            str = "denied";
        } else {
            NetworkInfo info = Digest.getNetworkInfo(context);
            // A null NetworkInfo means there is no active network.
            if (info == null) {
                str = "disconnected";
            } else if (info.getType() == 1) {
                str = "wifi";
            } else {
                // Known subtypes map to generations; for example, 13 (LTE) gives "4g" and 20 (NR)
                // gives "5g".
                switch (info.getSubtype()) {
                    case 1:
                    case 2:
                    case 4:
                    case 7:
                    case 11:
                        str = "2g";
                        break;
                    case 3:
                    case 5:
                    case 6:
                    case 8:
                    case 9:
                    case 10:
                    case 12:
                    case 14:
                    case 15:
                        str = "3g";
                        break;
                    case 13:
                        str = "4g";
                        break;
                    case 20:
                        str = "5g";
                        break;
                    default:
                        // Unlisted subtypes report their subtype name. An empty name becomes
                        // "unknown", and TD-SCDMA, WCDMA or CDMA2000 in any letter case become
                        // "3g".
                        str = info.getSubtypeName();
                        if (TextUtils.isEmpty(str)) {
                            str = "unknown";
                            break;
                        } else if (!str.equalsIgnoreCase("TD-SCDMA") && !str.equalsIgnoreCase("WCDMA") && !str.equalsIgnoreCase("CDMA2000")) {
                            break;
                        } else {
                            str = "3g";
                            break;
                        }
                }
            }
        }
        // fillLog reads the previous value until this write happens.
        this.networkState = str;
        Logger2.info("WPK.Network", "network change: " + this.networkState);
    }
}
