// Stand-in for the login SDK's screen settings (outside): the login activity and fragment classes the app swaps in.
package com.ali.user.mobile.common.api;

public class LoginApprearanceExtensions {
    private Class<?> userLoginActivity;
    private Class<?> mobileLoginFragment;
    private Class<?> loginFragment;
    private Class<?> halfOneKeyFragment;
    private Class<?> halfGuideFragment;
    private Class<?> uccHelper;

    public boolean isNeedDarkStatusBarMode() {
        return true;
    }

    public boolean isNeedLoginToolbar() {
        return true;
    }

    public boolean isNeedToolbar() {
        return true;
    }

    public boolean needRegister() {
        return true;
    }

    public void setUserLoginActivity(Class<?> value) {
        userLoginActivity = value;
    }

    public Class<?> getUserLoginActivity() {
        return userLoginActivity;
    }

    public void setFullyCustomizeMobileLoginFragment(Class<?> value) {
        mobileLoginFragment = value;
    }

    public Class<?> getFullyCustomizeMobileLoginFragment() {
        return mobileLoginFragment;
    }

    public void setFullyCustomizeLoginFragment(Class<?> value) {
        loginFragment = value;
    }

    public void setFullyCustomizeHalfOneKeyFragment(Class<?> value) {
        halfOneKeyFragment = value;
    }

    public Class<?> getFullyCustomizeHalfOneKeyFragment() {
        return halfOneKeyFragment;
    }

    public void setFullyCustomizeHalfGuideFragment(Class<?> value) {
        halfGuideFragment = value;
    }

    public void setUccHelper(Class<?> value) {
        uccHelper = value;
    }
}
