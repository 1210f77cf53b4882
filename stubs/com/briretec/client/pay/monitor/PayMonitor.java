// Stand-in for the app's Alipay payment module (billing service, not rebuilt): its log of pay bridge calls.
package com.briretec.client.pay.monitor;

import android.util.Log;

public class PayMonitor {
    public static void log(String point, String code, String msg, String params) {
        Log.i("PayMonitor", point + " " + code + " " + msg + " " + params);
    }
}
