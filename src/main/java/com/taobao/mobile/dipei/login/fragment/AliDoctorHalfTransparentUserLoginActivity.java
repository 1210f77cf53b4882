/*
 * Half-transparent login host that picks its first fragment from the launching intent and the
 * login appearance extensions. With a number and a configured half one-key fragment it opens
 * one-key login; otherwise it opens a fully custom guide fragment. onCreate stores
 * AicUTHelper.lastPageName as loginFrom, which the password fragment reads back for its exposure
 * event. It also registers with EventBus so that login-success events show a toast. onDestroy
 * unregisters and resets the shared protocol agreement flag, so a later login screen starts
 * unagreed.
 */
package com.taobao.mobile.dipei.login.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.ali.user.mobile.common.api.AliUserLogin;
import com.ali.user.mobile.common.api.LoginApprearanceExtensions;
import com.ali.user.mobile.login.ui.HalfTransparentUserLoginActivity;
import com.taobao.selvodor.common.R;
import com.taobao.selvodor.utils.MessageUtils;
import com.taobao.diandian.util.OaidUtils;
import com.taobao.login4android.broadcast.LoginAction;
import com.taobao.mobile.dipei.login.LoginEvent;
import com.taobao.mobile.dipei.login.view.ProtocolAgreeHolder;
import com.taobao.mobile.dipei.util.AicUTHelper;

import de.greenrobot.event.EventBus;

public class AliDoctorHalfTransparentUserLoginActivity extends HalfTransparentUserLoginActivity {

    /**
     * Captured once in onCreate and null until then.
     */
    private String loginFrom;

    private void addFragment(Fragment fragment, String tag) {
        // replace swaps out any fragment already in the content frame, and commitAllowingStateLoss
        // lets the commit proceed even after the activity state is saved.
        mFragmentManager
                .beginTransaction()
                .replace(R.id.aliuser_content_frame, fragment, tag)
                .show(fragment)
                .commitAllowingStateLoss();
        // Stored in the base class's current-tag field.
        mCurrentFragmentTag = tag;
    }

    public String getLoginFrom() {
        return loginFrom;
    }

    @Override
    public void gotoGuideFragment(LoginApprearanceExtensions extensions) {
        try {
            // The fragment class comes from the extensions and is instantiated by reflection. On
            // any failure, including null extensions, the stack trace is printed and no fragment
            // is added.
            addFragment((Fragment) extensions.getFullyCustomizeMobileLoginFragment().newInstance(), "aliuser_guide_login");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginFrom = AicUTHelper.lastPageName;
        EventBus.getDefault().register(this);

        //初始化一下
        OaidUtils.initOaid(1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ProtocolAgreeHolder.agreeProtocol = false;
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(LoginEvent event) {
        if (event.getLoginAction() == LoginAction.NOTIFY_LOGIN_SUCCESS) {
            MessageUtils.showToast("登录成功");
        }
    }

    @Override
    public void openFragmentByConfig(Intent intent) {
        String number = "";
        String pageLoginType = "";
        try {
            number = intent.getStringExtra("number");
            pageLoginType = intent.getStringExtra("pageLoginType");
        } catch (Throwable e) {
            e.printStackTrace();
        }

        LoginApprearanceExtensions extensions = AliUserLogin.getAppreanceExtentions();
        // Example: a non-empty number, a missing pageLoginType (null) and a configured half
        // one-key fragment give one-key login. A pageLoginType of halfPageGuideLogin, or an empty
        // number, always gives the guide.
        if (!TextUtils.equals(pageLoginType, "halfPageGuideLogin") && (!TextUtils.isEmpty(number) && (extensions != null && AliUserLogin.getAppreanceExtentions().getFullyCustomizeHalfOneKeyFragment() != null))) {
            gotoOneKeyLoginFragment(intent);
        } else {
            gotoGuideFragment(extensions);
        }
    }

    @Override
    public void setListenerToRootView() {
        final View decorView = getWindow().getDecorView();
        final View contentView = decorView.findViewById(android.R.id.content);
        // The base listener is attached only when the content view exists.
        if (contentView != null) {
            super.setListenerToRootView();
        }
    }
}
