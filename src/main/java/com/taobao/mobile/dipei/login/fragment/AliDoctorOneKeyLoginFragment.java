/*
 * Customizes the SDK's one-key login screen with its own layout and background, an SSO button, an
 * SMS-login button and the one-key button, and reports page and click events for analytics.
 * initViews wires all three listeners. The SSO and one-key clicks first check
 * protolViewView.isAgreeProtocol() and show its toast when the protocol is not agreed, while the
 * SMS-login click logs and navigates with no such check. Click SPM URLs combine getSpmB(),
 * getSpmC() and a per-button tag, and onResume reports the page through the IJKStaPage getters.
 */
package com.taobao.mobile.dipei.login.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.ali.user.mobile.login.ui.OneKeyLoginFragment;
import com.taobao.alijk.common.R;
import com.taobao.selvodor.statistics.IJKStaPage;
import com.taobao.selvodor.statistics.JKSpmUtil;
import com.taobao.alijk.utHelper.UTHelper;
import com.taobao.android.sns4android.SNSAuth;
import com.taobao.android.sns4android.SNSPlatform;
import com.taobao.diandian.util.AHLog;
import com.taobao.mobile.dipei.login.view.BrireTecLoginProtolViewView;

import java.util.Map;

public class AliDoctorOneKeyLoginFragment extends OneKeyLoginFragment implements IJKStaPage {

    private static final String TAG = "AliDoctorOneKeyLoginFragment";

    protected Button mobileLoginBtn;
    protected ImageView taobaoLoginBtn;

    private BrireTecLoginProtolViewView protolViewView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered on each creation so that the SSO button wired in initViews can start the
        // PLATFORM_TAOBAO authorization.
        SNSAuth.init(SNSPlatform.PLATFORM_TAOBAO, "", "", "");
    }

    @Override
    public void onResume() {
        super.onResume();

        UTHelper.pageAppear(this);
    }

    @Override
    public String getPageSpmB() {
        return getSpmB();
    }

    @Override
    public int getLayoutContent() {
        return R.layout.ali_doctor_fragment_onekey_login;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentUtils.showActionBar(getBaseActivity());
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override
    public void initViews(View root) {
        // Called first so the parent's setup is done before this method replaces listeners on
        // views such as mOneKeyLoginButton.
        super.initViews(root);

        mAttachedActivity.setContainerBackground(R.drawable.aic_login_bg);
        FragmentUtils.hideActionBar(getBaseActivity());

        protolViewView = root.findViewById(R.id.ali_health_protocl);

        // Unlike the SMS screen, this button's visibility is not tied to LoginUtil.enableSsoLogin;
        // it keeps whatever the layout sets.
        taobaoLoginBtn = root.findViewById(R.id.ali_user_guide_tb_login_btn);
        taobaoLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (protolViewView.isAgreeProtocol()) {
                    UTHelper.ctrlClickedWithAutoPoint("Page_One_Key_Login_Taobao", JKSpmUtil.createSpmUrl(getSpmB(), getSpmC(), "taobao"));
                    FragmentUtils.jumpToTaobaoAuth(getActivity());
                } else {
                    protolViewView.showToastTips();
                }
            }
        });

        mobileLoginBtn = root.findViewById(R.id.selvodor_health_mobile_login);
        // This click is logged and navigates without the protocol check used by the other two
        // buttons.
        mobileLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UTHelper.ctrlClickedWithAutoPoint("Page_One_Key_Login_SMS", JKSpmUtil.createSpmUrl(getSpmB(), getSpmC(), "sms"));
                FragmentUtils.jumpToMobileLogin(getActivity());
            }
        });

        // The parent's one-key handling runs, through onClickAdapter, only after the protocol is
        // agreed; otherwise the toast is shown and no login starts.
        mOneKeyLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (protolViewView.isAgreeProtocol()) {
                    UTHelper.ctrlClickedWithAutoPoint("Page_One_Key_Login_One_Key", JKSpmUtil.createSpmUrl(getSpmB(), getSpmC(), "oneKey"));
                    onClickAdapter(v);
                } else {
                    protolViewView.showToastTips();
                }
            }
        });

    }

    /**
     * Logs the clicked view under TAG, then hands the click to the superclass onClick, which the
     * anonymous listener reaches through this helper.
     */
    private void onClickAdapter(View v) {
        AHLog.Logd(TAG, "onSuccess: " + v);
        super.onClick(v);
    }


    private String getSpmB() {
        // Shared by getPageSpmB and every click SPM URL; for example, the SMS button builds its
        // URL from this value, "oneKeyLogin" and "sms".
        return "17689181";
    }

    private String getSpmC() {
        return "oneKeyLogin";
    }

    @Override
    public String getEvct() {
        // The null event, params and spm, plus isSkipUt returning false, leave the page name and
        // SPM B as the only values supplied.
        return null;
    }

    @Override
    public String getPageName() {
        return "Page_One_Key_Login";
    }

    @Override
    public Map<String, String> getPageUTParams() {
        return null;
    }

    @Override
    public String getspm() {
        return null;
    }

    @Override
    public boolean isSkipUt() {
        return false;
    }
}
