/*
 * Default ILoginOperation used by LoginBaseFragment.Config. Each jump first sends a UT
 * control-click hit for SELVODOR_PAGE_NAME with a per-button control name, then hands off: Taobao
 * login to FragmentUtils, Alipay to SsoLogin.launchAlipay, and password login to
 * NavigatorService.openLoginPage. An exception during the Alipay launch becomes a local
 * NETWORK_ERROR broadcast and a toast. The class also holds reflection handles to a helper class
 * and two of its FragmentManager methods, resolved lazily and cached per instance.
 */
package com.taobao.mobile.dipei.login.operation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ali.user.mobile.app.dataprovider.DataProviderFactory;
import com.ali.user.mobile.service.NavigatorService;
import com.ali.user.mobile.service.ServiceFactory;
import com.taobao.selvodor.utils.MessageUtils;
import com.taobao.android.sso.v2.launch.SsoLogin;
import com.taobao.mobile.dipei.login.fragment.FragmentUtils;
import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;

import java.lang.reflect.Method;

public class LoginOperationImpl implements ILoginOperation {
    private static final String SELVODOR_AWITCH_TAOBAO_FRAGMENT = "switchTaobaoFragment";
    private static final String SELVODOR_AWITCH_TAOBAO_CUSTOM_FRAGMENT = "switchTaobaoCustomFragment";
    private static final String SELVODOR_FRAGMENT_HELPER_PAGE_NAME = "com.ali.user.mobile.login.ui.helper.FragmentHelper";
    private static final String SELVODOR_CONTROL_NAME_TAOBAO = "Page_Login4_Button-TaoSSO";
    public static final String SELVODOR_PAGE_NAME = "Page_Login4";
    private static final String SELVODOR_ALIUSER_GUIDE_LOGIN = "aliuser_guide_login";
    private static final String SELVODOR_CONTROL_NAME_ALIPAY = "Page_Login4_Button-AlipaySSO";
    private static final String SELVODOR_CONTROL_NAME_PWD = "Page_Login4_Button-PwdLogin";
    /**
     * Cached reflection handles; each stays null until its init method succeeds.
     */
    private Method switchTaoMethod;
    private Method switchloginCustomMethod;
    /**
     * Loaded by name on first need; it stays null if the class is not found.
     */
    private Class<?> helperCls = null;

    @Override
    public void jumpToTaobaoLogin(Activity activity) {

        // The hit is sent before navigation, so it is recorded even if the jump fails.
        utBuild(SELVODOR_PAGE_NAME, SELVODOR_CONTROL_NAME_TAOBAO);
        FragmentUtils.jumpToTaobaoLogin(activity);
    }

    @Override
    public void jumpToPwdLogin(FragmentActivity fragmentActivity) {
        utBuild(SELVODOR_PAGE_NAME, SELVODOR_CONTROL_NAME_PWD);
        goPwdLoginFragment(fragmentActivity);
    }

    @Override
    public void jumpToAlipayLogin( Activity activity) {
        // The try covers both tracking and launching. Any Exception is handled here and not
        // rethrown.
        try {
            utBuild(SELVODOR_PAGE_NAME, SELVODOR_CONTROL_NAME_ALIPAY);
            SsoLogin.launchAlipay(activity);
        } catch (Exception e) {
            e.printStackTrace();
            // Sent through LocalBroadcastManager, so only in-process receivers registered for this
            // action get it.
            Intent intent = new Intent("com.ali.user.sdk.login.NETWORK_ERROR");
            LocalBroadcastManager.getInstance(DataProviderFactory.getApplicationContext()).sendBroadcast(intent);
            MessageUtils.showToast("亲，您的手机网络不太顺畅喔~");

        }
    }

    /**
     * Does nothing when no NavigatorService is registered. The service is looked up a second time
     * for the call, relying on it still being registered.
     */
    private void goPwdLoginFragment(FragmentActivity fragmentActivity) {
        if (ServiceFactory.getService(NavigatorService.class) != null) {
            Bundle data = new Bundle();
            data.putBoolean("launchPassGuideFragment", true);
            ServiceFactory.getService(NavigatorService.class).openLoginPage(fragmentActivity, "", data);
        }
    }
    /**
     * Builds a control-hit event from the page and control names and sends it through the default
     * tracker.
     */
    private void utBuild(String pageName, String controlName) {
        UTHitBuilders.UTControlHitBuilder utControl = new UTHitBuilders.UTControlHitBuilder(pageName, controlName);
        UTAnalytics.getInstance().getDefaultTracker().send(utControl.build());
    }

    /**
     * On ClassNotFoundException it prints the trace and leaves helperCls null, so a later call
     * tries again.
     */
    private void initHelperCls() {
        if (helperCls == null) {
            try {
                helperCls = Class.forName(SELVODOR_FRAGMENT_HELPER_PAGE_NAME);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the helper class first, then resolves the declared method that takes a
     * FragmentManager. The method is looked up once and cached; if it is not found, the field
     * stays null.
     */
    private void initCustomMethod() {
        initHelperCls();
        if (switchloginCustomMethod == null) {
            try {
                switchloginCustomMethod = helperCls.getDeclaredMethod(SELVODOR_AWITCH_TAOBAO_CUSTOM_FRAGMENT, FragmentManager.class);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same lazy, cached lookup as initCustomMethod, for the switchTaobaoFragment method.
     */
    private void initTaoMethod() {
        initHelperCls();
        if (switchTaoMethod == null) {
            try {
                switchTaoMethod = helperCls.getDeclaredMethod(SELVODOR_AWITCH_TAOBAO_FRAGMENT, FragmentManager.class);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
    }
}
