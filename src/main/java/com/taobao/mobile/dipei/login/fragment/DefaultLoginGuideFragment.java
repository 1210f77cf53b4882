/*
 * Builds a login guide screen whose layout and button images can be overridden at runtime.
 * getLayoutContent picks the layout: a resource name restored from savedInstanceState in
 * onCreateView, or the default guide layout when none is stored. initViews finds the three login
 * buttons and the close image, then applies optional drawables named by the data provider.
 * createConfig hands those buttons to the LoginBaseFragment configuration, so it depends on
 * initViews having already filled the fields.
 */
package com.taobao.mobile.dipei.login.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.ali.user.mobile.app.dataprovider.DataProviderFactory;
import com.ali.user.mobile.utils.ResourceUtil;
import com.taobao.alijk.common.R;
import com.taobao.mobile.dipei.login.operation.LoginBaseFragment;
import com.taobao.orange.util.StringUtil;

public class DefaultLoginGuideFragment extends LoginBaseFragment {

    /**
     * The key under which onCreateView looks up a layout resource name in the saved state.
     */
    protected String KEY_GUIDE_FRAGMENT_LAYOUT = "key_fragment_guide";
    private ImageButton mTaobaoSsoButton;
    private ImageButton mAlipaySsoButton;
    private ImageButton mPwdButton;
    private ImageView mCloseImageView;

    private String fragmentLayoutParam;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read before the superclass call so the field is already set during that call. On first
        // creation the bundle is null, so the field stays null and getLayoutContent falls back to
        // the default layout.
        if (savedInstanceState != null) {
            fragmentLayoutParam = savedInstanceState.getString(KEY_GUIDE_FRAGMENT_LAYOUT);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void initViews(View root) {
        mTaobaoSsoButton = root.findViewById(R.id.ali_user_guide_tb_login_btn);
        mAlipaySsoButton = root.findViewById(R.id.ali_user_guide_alipay_login_btn);
        mPwdButton = root.findViewById(R.id.ali_user_guide_account_login_btn);
        mCloseImageView = root.findViewById(R.id.ali_user_guide_close);

        // Each override is applied only when the provider returns a non-empty resource name; if
        // the lookup or the drawable fails, the exception is printed and the layout's own
        // background stays.
        if (!TextUtils.isEmpty(DataProviderFactory.getDataProvider().getGuideBackground())) {
            try {
                root.setBackgroundDrawable(
                        ResourceUtil.findDrawableById(DataProviderFactory.getDataProvider().getGuideBackground()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (!TextUtils.isEmpty(DataProviderFactory.getDataProvider().getGuideCloseResource())) {
            try {
                mCloseImageView.setBackgroundDrawable(
                        ResourceUtil.findDrawableById(DataProviderFactory.getDataProvider().getGuideCloseResource()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (!TextUtils.isEmpty(DataProviderFactory.getDataProvider().getGuidePwdLoginResource())) {
            try {
                mPwdButton.setBackgroundDrawable(
                        ResourceUtil.findDrawableById(DataProviderFactory.getDataProvider().getGuidePwdLoginResource()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getLayoutContent() {
        // Blank covers null, so with no saved name the default layout is used; otherwise the
        // stored name is resolved through ResourceUtil.getViewId.
        if (StringUtil.isBlank(fragmentLayoutParam)) {
            return R.layout.selvodor_common_user_sso_guide_activity;
        } else {
            return ResourceUtil.getViewId(fragmentLayoutParam);
        }
    }

    protected void onCloseClick(View v) {
        // Finishes the whole host activity, not just this fragment.
        mAttachedActivity.finish();
    }

    @Override
    public Config createConfig() {
        // The buttons are the ones found in initViews; if this runs before initViews, they are
        // still null.
        Config config = new Config();
        config.setTaobaoLoginButton(mTaobaoSsoButton);
        config.setAlipayLoginButton(mAlipaySsoButton);
        config.setPwdLoginButton(mPwdButton);
        config.setDirectJump(true);
        return config;
    }
}
