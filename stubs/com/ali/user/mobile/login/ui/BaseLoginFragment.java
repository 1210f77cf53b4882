// Stand-in for the login SDK's login page base (outside sign-in service): inflates the app's layout, hands it
// to initViews; the sign-in itself completes through the Login stand-in for the local user.
package com.ali.user.mobile.login.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.ali.user.mobile.base.ui.BaseActivity;
import com.ali.user.mobile.rpc.HistoryAccount;
import com.ali.user.mobile.rpc.RpcResponse;
import com.taobao.login4android.Login;

public abstract class BaseLoginFragment extends Fragment implements View.OnClickListener {
    protected String TAG = "login." + getClass().getSimpleName();
    protected BaseActivity mAttachedActivity;
    protected UserLoginActivity mUserLoginActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mAttachedActivity = (BaseActivity) context;
        mUserLoginActivity = context instanceof UserLoginActivity ? (UserLoginActivity) context : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutContent(), container, false);
        initViews(view);
        return view;
    }

    public abstract int getLayoutContent();

    public void initViews(View view) {
    }

    public String getPageName() {
        return null;
    }

    public String getPageSpm() {
        return null;
    }

    public boolean onBackPressed() {
        return false;
    }

    public BaseActivity getBaseActivity() {
        return mAttachedActivity;
    }

    public ActionBar getSupportActionBar() {
        return mAttachedActivity == null ? null : mAttachedActivity.getSupportActionBar();
    }

    public boolean loginFailHandler(RpcResponse response) {
        return false;
    }

    public void switchMode(boolean oneKey, HistoryAccount account) {
    }

    public void toast(String message, int duration) {
        Toast.makeText(getContext(), message, duration).show();
    }

    public void showErrorMessage(int resId) {
        toast(getString(resId), Toast.LENGTH_SHORT);
    }

    public boolean isMobileValid(String mobile) {
        return mobile != null && mobile.matches("1\\d{10}");
    }

    /** Signs in (the local user) and closes the login screen. */
    protected void doLogin() {
        Login.loginFromScreen();
        if (mAttachedActivity != null) {
            mAttachedActivity.finish();
        }
    }

    @Override
    public void onClick(View v) {
    }
}
