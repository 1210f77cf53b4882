/*
 * Declares the three login jumps (Taobao, password, Alipay) that LoginBaseFragment's buttons
 * delegate to.
 */
package com.taobao.mobile.dipei.login.operation;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

public interface ILoginOperation {

    void jumpToTaobaoLogin(Activity activity);

    void jumpToPwdLogin(FragmentActivity activity);

    void jumpToAlipayLogin(Activity activity);
}
