// Stand-in for the login SDK's appearance registry (outside): keeps the app's login screen settings.
package com.ali.user.mobile.common.api;

public class AliUserLogin {
    private static LoginApprearanceExtensions extensions;

    public static void setLoginAppreanceExtions(LoginApprearanceExtensions value) {
        extensions = value;
    }

    public static LoginApprearanceExtensions getAppreanceExtentions() {
        return extensions;
    }
}
