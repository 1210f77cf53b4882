/*
 * Carries an Intent as the payload of a payment event.
 */
package com.uc.alijkwebview.taobao.webview;

import android.content.Intent;

/**
 * 支付事件
 */
public class PayEvent {
    public Intent data;
}
