// Stand-in for the login SDK's login screen (outside sign-in service): a frame that shows the login fragment the
// app's appearance settings name; closing it tells the app the login was cancelled.
package com.ali.user.mobile.login.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ali.user.mobile.base.ui.BaseActivity;
import com.ali.user.mobile.common.api.AliUserLogin;
import com.ali.user.mobile.common.api.LoginApprearanceExtensions;
import com.taobao.login4android.broadcast.LoginAction;
import com.taobao.login4android.broadcast.LoginBroadcastHelper;
import com.taobao.selvodor.common.R;

public class UserLoginActivity extends BaseActivity {
    protected FragmentManager mFragmentManager;
    protected String mCurrentFragmentTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frame = new FrameLayout(this);
        frame.setId(R.id.aliuser_content_frame);
        setContentView(frame);
        mFragmentManager = getSupportFragmentManager();
        setListenerToRootView();
        if (savedInstanceState == null) {
            openFragmentByConfig(getIntent());
        }
    }

    public void setListenerToRootView() {
    }

    public void openFragmentByConfig(Intent intent) {
        gotoMobileLoginFragment(intent);
    }

    private void show(Class<?> type, String tag) {
        try {
            mFragmentManager.beginTransaction().replace(R.id.aliuser_content_frame, (Fragment) type.newInstance(), tag)
                    .commitAllowingStateLoss();
            mCurrentFragmentTag = tag;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void gotoGuideFragment(LoginApprearanceExtensions extensions) {
        show(extensions.getFullyCustomizeMobileLoginFragment(), "aliuser_guide_login");
    }

    public void gotoOneKeyLoginFragment(Intent intent) {
        show(AliUserLogin.getAppreanceExtentions().getFullyCustomizeHalfOneKeyFragment(), "aliuser_onekey_login");
    }

    public void gotoMobileLoginFragment(Intent intent) {
        show(AliUserLogin.getAppreanceExtentions().getFullyCustomizeMobileLoginFragment(), "aliuser_mobile_login");
    }

    /** Closes the login: the app hears a cancel. */
    public void finishCurrentAndNotify() {
        LoginBroadcastHelper.send(LoginAction.NOTIFY_LOGIN_CANCEL, null);
        finish();
    }
}
