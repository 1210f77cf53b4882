// Stand-in for the login SDK's half-screen login screen (outside sign-in service).
package com.ali.user.mobile.login.ui;

public class HalfTransparentUserLoginActivity extends UserLoginActivity {
}
