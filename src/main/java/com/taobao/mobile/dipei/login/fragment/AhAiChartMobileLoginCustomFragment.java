/*
 * Customizes the SDK's SMS mobile-login screen with its own layout and background, puts both the
 * login button and the optional SSO button behind the protocol-agreement view, and reports page
 * and click events for analytics. initViews finds the views and installs the listeners. Each gated
 * click checks protolViewView.isAgreeProtocol(), then either logs a click whose SPM URL is built
 * from getSpmB(), getSpmC() and a per-button tag and carries on, or shows the protocol toast.
 * onResume reports the page's appearance through the IJKStaPage getters at the end of the class.
 */
package com.taobao.mobile.dipei.login.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ali.user.mobile.login.ui.AliUserMobileLoginFragment;
import com.taobao.alijk.common.R;
import com.taobao.selvodor.statistics.IJKStaPage;
import com.taobao.selvodor.statistics.JKSpmUtil;
import com.taobao.alijk.utHelper.UTHelper;
import com.taobao.android.sns4android.SNSAuth;
import com.taobao.android.sns4android.SNSPlatform;
import com.taobao.mobile.dipei.login.LoginUtil;
import com.taobao.mobile.dipei.login.view.BrireTecLoginProtolViewView;

import java.util.Map;

public class AhAiChartMobileLoginCustomFragment extends AliUserMobileLoginFragment implements IJKStaPage {

    protected ImageView taobaoLoginBtn;
    protected TextView mobilePreFix;

    private BrireTecLoginProtolViewView protolViewView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers the SNS authorization for PLATFORM_TAOBAO on every creation, which happens
        // before the SSO button wired in initViews can start that flow.
        SNSAuth.init(SNSPlatform.PLATFORM_TAOBAO, "", "", "");
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reported on every resume, not only the first display, so coming back to this page counts
        // as a new appearance.
        UTHelper.pageAppear(this);
    }


    @Override
    public String getPageSpmB() {
        return getSpmB();
    }

    @Override
    public int getLayoutContent() {
        return R.layout.ah_aih_custom_fragment_mobile_login;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentUtils.showActionBar(getBaseActivity());
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void initViews(View root) {
        // Runs first so the parent's setup is done before this method replaces listeners and
        // visibility on the same views.
        super.initViews(root);

        mAttachedActivity.setContainerBackground(R.drawable.aic_login_bg);
        FragmentUtils.hideActionBar(getBaseActivity());


        protolViewView = root.findViewById(R.id.ali_health_protocl);

        taobaoLoginBtn = root.findViewById(R.id.ali_user_guide_tb_login_btn);
        // The SSO button is shown only if LoginUtil.enableSsoLogin is true when the views are
        // built; a later change to the flag has no effect until initViews runs again. The listener
        // is attached in both cases.
        if (LoginUtil.enableSsoLogin) {
            taobaoLoginBtn.setVisibility(View.VISIBLE);
        } else {
            taobaoLoginBtn.setVisibility(View.GONE);
        }
        taobaoLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (protolViewView.isAgreeProtocol()) {
                    UTHelper.ctrlClickedWithAutoPoint("Page_SMS_Login_Taobao", JKSpmUtil.createSpmUrl(getSpmB(), getSpmC(), "taobao"));
                    FragmentUtils.jumpToTaobaoAuth(getActivity());
                } else {
                    protolViewView.showToastTips();
                }

            }
        });

        root.findViewById(R.id.aliuser_login_pwd_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentUtils.jumpToLogin(getActivity());
            }
        });

        // Replaces the login button's click handling: the parent's onClick runs, through
        // onClickAdapter, only once the protocol is agreed; otherwise the toast is shown and
        // nothing is submitted.
        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (protolViewView.isAgreeProtocol()) {
                    UTHelper.ctrlClickedWithAutoPoint("Page_SMS_Login_Login", JKSpmUtil.createSpmUrl(getSpmB(), getSpmC(), "login"));
                    onClickAdapter(v);
                } else {
                    protolViewView.showToastTips();
                }
            }
        });

        mobilePreFix = root.findViewById(R.id.aliuser_region_tv);
        // The region prefix view is hidden unconditionally.
        mobilePreFix.setVisibility(View.GONE);
    }

    /**
     * Gives the anonymous listener a way to hand the click to the superclass onClick, so the
     * parent's login handling is kept while the gate above decides whether it runs.
     */
    private void onClickAdapter(View v) {
        super.onClick(v);
    }

    private String getSpmB() {
        // The SPM B segment shared by getPageSpmB and both click SPM URLs; for example, the login
        // click builds its URL from this value, "smsLogin" and "login".
        return "17689189";
    }

    private String getSpmC() {
        return "smsLogin";
    }

    @Override
    public String getEvct() {
        // The null event, params and spm, together with isSkipUt returning false, leave the page
        // name and SPM B as the only values this page supplies.
        return null;
    }

    @Override
    public String getPageName() {
        return "Page_SMS_Login_BrireTec";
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
