/*
 * Abstract base for a login guide screen. On view creation it asks the subclass once for a Config,
 * wires click listeners on the configured buttons to the config's ILoginOperation, then shows or
 * hides each button from data-provider flags and device SSO support. While the view exists, a
 * local broadcast receiver finishes the attached activity when the login-success action arrives;
 * onDestroyView unregisters it. onResume reports the page to UTAnalytics, and onCreate styles the
 * status bar. Config is the shared state read by every step: the buttons, the operation and the
 * direct-jump option.
 */
package com.taobao.mobile.dipei.login.operation;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ali.user.mobile.app.dataprovider.DataProviderFactory;
import com.ali.user.mobile.base.ui.BaseFragment;
import com.taobao.android.sso.v2.launch.SsoLogin;
import com.ut.mini.UTAnalytics;

public abstract class LoginBaseFragment extends BaseFragment {

    private Handler handler = new Handler();

    /**
     * Kept so initLoginReceiver can unregister the previous receiver before creating a new one.
     */
    private BroadcastReceiver mLoginReceiver;
    /**
     * The same action string is used both in the IntentFilter and again in onReceive.
     */
    private static final String SELVODOR_COM_ALI_USER_SDK_LOGIN_SUCCESS = "com.ali.user.sdk.login.SUCCESS";
    /**
     * Null until initConfig runs, and it stays null if createConfig returns null; then no
     * listeners are set and no visibility update happens.
     */
    private Config mConfig;

    /**
     * Only buttons the config supplied get listeners. Each listener re-checks mConfig and its
     * operation at click time, so a null operation set through setLoginOperation turns a click
     * into a no-op.
     */
    private void initButtonClickListener() {
        if (mConfig == null) {
            return;
        }
        if (mConfig.mTaobaoLoginButton != null) {
            mConfig.mTaobaoLoginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mConfig != null && mConfig.mLoginOperation != null) {
                        mConfig.mLoginOperation.jumpToTaobaoLogin(mAttachedActivity);
                    }
                }
            });
        }

        if (mConfig.mAlipayLoginButton != null) {
            mConfig.mAlipayLoginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mConfig != null && mConfig.mLoginOperation != null) {
                        mConfig.mLoginOperation.jumpToAlipayLogin(mAttachedActivity);
                    }
                }
            });
        }
        // Routed through jumpToPwdLogin so the click and the automatic jump in updateButtonStatus
        // share the same null checks.
        if (mConfig.mPwdLoginButton != null) {
            mConfig.mPwdLoginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    jumpToPwdLogin();
                }
            });
        }
    }

    private void jumpToPwdLogin() {
        if (mConfig != null && mConfig.mLoginOperation != null) {
            mConfig.mLoginOperation.jumpToPwdLogin(mAttachedActivity);
        }
    }

    /**
     * createConfig runs only while mConfig is null. A non-null result is kept for the fragment's
     * lifetime and its listeners are set up once; a null result is retried on the next call.
     * Returns whether a config exists.
     */
    private boolean initConfig() {
        if (mConfig == null) {
            mConfig = createConfig();
            initButtonClickListener();
        }
        return mConfig != null;
    }

    /**
     * Supplies the buttons and options; returning null skips button setup and visibility updates.
     */
    public abstract Config createConfig();

    /**
     * Requires mConfig to be non-null, because it is dereferenced without a check; onCreateView
     * calls this only after initConfig succeeds.
     */
    public void updateButtonStatus() {
        boolean isTaobaoSsoShown, isAlipaySsoShown, isPswdShown;
        // The Taobao button needs both the provider flag and SSO v2 support on the device.
        isTaobaoSsoShown = DataProviderFactory.getDataProvider().isNeedTaobaoSsoGuide() && SsoLogin.isSupportTBSsoV2(DataProviderFactory.getApplicationContext());
        // The Alipay button needs the provider flag, SSO support and a non-empty des key from the
        // provider.
        isAlipaySsoShown = DataProviderFactory.getDataProvider().isNeedAlipaySsoGuide()
                && SsoLogin.isSupportAliaySso() && !TextUtils.isEmpty(DataProviderFactory.getDataProvider().getAlipaySsoDesKey());
        isPswdShown = DataProviderFactory.getDataProvider().isNeedPwdGuide();
        if (mConfig.mTaobaoLoginButton != null) {
            if (isTaobaoSsoShown) {
                mConfig.mTaobaoLoginButton.setVisibility(View.VISIBLE);
            } else {
                mConfig.mTaobaoLoginButton.setVisibility(View.GONE);
            }
        }
        if (mConfig.mAlipayLoginButton != null) {
            if (isAlipaySsoShown) {
                mConfig.mAlipayLoginButton.setVisibility(View.VISIBLE);
            } else {
                mConfig.mAlipayLoginButton.setVisibility(View.GONE);
            }
        }
        if (mConfig.mPwdLoginButton != null) {
            if (isPswdShown) {
                mConfig.mPwdLoginButton.setVisibility(View.VISIBLE);
            } else {
                mConfig.mPwdLoginButton.setVisibility(View.GONE);
            }
        }
        // Runs whether or not the password button is shown. Example: both SSO flags false and
        // isDirectJump true, so password login opens during onCreateView without a tap.
        if (!isTaobaoSsoShown && !isAlipaySsoShown && mConfig.isDirectJump) {
            jumpToPwdLogin();
        }
    }

    /**
     * Unregisters any earlier receiver first, so repeated calls do not leave duplicate
     * registrations.
     */
    public void initLoginReceiver() {
        destoryLoginReceiver();
        mLoginReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // On login success the guide's host activity is closed.
                if (SELVODOR_COM_ALI_USER_SDK_LOGIN_SUCCESS.equals(intent.getAction())) {
                    if (mAttachedActivity != null) {
                        mAttachedActivity.finish();
                    }
                }
            }
        };
        LocalBroadcastManager.getInstance(DataProviderFactory.getApplicationContext()).registerReceiver(mLoginReceiver,
                new IntentFilter(SELVODOR_COM_ALI_USER_SDK_LOGIN_SUCCESS));
    }

    /**
     * Does nothing if no receiver was ever created.
     */
    public void destoryLoginReceiver() {
        if (mLoginReceiver != null) {
            LocalBroadcastManager.getInstance(DataProviderFactory.getApplicationContext()).unregisterReceiver(mLoginReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Closes any open page record for the activity before starting a new one under
        // SELVODOR_PAGE_NAME.
        UTAnalytics.getInstance().getDefaultTracker().pageDisAppear(getActivity());
        UTAnalytics.getInstance().getDefaultTracker().pageAppearDonotSkip(getActivity(), LoginOperationImpl.SELVODOR_PAGE_NAME);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBarColor(mAttachedActivity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Config setup runs after super.onCreateView, so the base view already exists when
        // createConfig is called.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (initConfig()) {
            updateButtonStatus();
        }
        // Registered on every view creation, and paired with destoryLoginReceiver in
        // onDestroyView.
        initLoginReceiver();
        return view;
    }

    @Override
    public void onDestroyView() {
        destoryLoginReceiver();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initStatusBarColor(Activity activity) {
        // The light-status-bar flag needs API 23; on older devices the status bar is left
        // unchanged. The flag gives dark icons, which stay readable on the white bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.getWindow().setStatusBarColor(Color.WHITE);
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            );
        }

    }

    /**
     * All fields are optional. The operation defaults to LoginOperationImpl, isDirectJump defaults
     * to false, and a null button is neither wired nor shown.
     */
    public static class Config {
        private boolean isDirectJump;
        private ILoginOperation mLoginOperation;
        private View mTaobaoLoginButton;
        private View mAlipayLoginButton;
        private View mPwdLoginButton;

        public Config() {
            mLoginOperation = new LoginOperationImpl();
        }

        public void setLoginOperation(ILoginOperation loginOperation) {
            this.mLoginOperation = loginOperation;
        }

        public void setDirectJump(boolean directJump) {
            isDirectJump = directJump;
        }

        public void setTaobaoLoginButton(View taobaoLoginButton) {
            mTaobaoLoginButton = taobaoLoginButton;
        }

        public void setAlipayLoginButton(View alipayLoginButton) {
            mAlipayLoginButton = alipayLoginButton;
        }

        public void setPwdLoginButton(View pwdLoginButton) {
            mPwdLoginButton = pwdLoginButton;
        }
    }
}
