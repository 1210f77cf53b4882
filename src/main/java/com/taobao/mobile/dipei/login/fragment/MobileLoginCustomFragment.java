/*
 * Replaces the SDK mobile-login screen's layout with custom_fragment_mobile_login and shows the
 * action bar before the parent builds the view; all other login behavior stays in
 * AliUserMobileLoginFragment.
 */
package com.taobao.mobile.dipei.login.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ali.user.mobile.login.ui.AliUserMobileLoginFragment;
import com.taobao.alijk.common.R;

public class MobileLoginCustomFragment extends AliUserMobileLoginFragment {
    @Override
    public int getLayoutContent() {
        return R.layout.custom_fragment_mobile_login;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentUtils.showActionBar(getBaseActivity());
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
