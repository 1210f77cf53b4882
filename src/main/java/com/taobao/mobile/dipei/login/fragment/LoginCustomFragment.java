/*
 * Full-page password login that reuses the half-page layout, shows the action bar when its view is
 * created, and starts every instance with the protocol unagreed. Tapping login without agreement
 * shows the protocol alert and drops the tap, so the user must press login again after agreeing.
 */
package com.taobao.mobile.dipei.login.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ali.user.mobile.login.ui.AliUserLoginFragment;
import com.taobao.selvodor.common.R;
import com.taobao.mobile.dipei.login.view.BrireTecLoginProtocolViewView;

/**
 * 自定义登陆页
 */
public class LoginCustomFragment extends AliUserLoginFragment {

    private BrireTecLoginProtocolViewView protolViewView;

    @Override
    public int getLayoutContent() {
        return R.layout.ali_doctor_login_half_pwd;
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        protolViewView = (BrireTecLoginProtocolViewView) view.findViewById(R.id.ali_health_protocl);
        protolViewView.setAgreeProtocol(false);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.aliuser_login_login_btn) {
            if (!protolViewView.isAgreeProtocol()) {
                // The alert is shown without a callback, so agreeing does not resume this login.
                protolViewView.showAlert();
                return;
            }
        }
        super.onClick(view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentUtils.showActionBar(getBaseActivity());
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
