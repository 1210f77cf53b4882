// Stand-in for the account SDK's login types (com.ali.user.mobile, a sign-in service not to be had here): the
// type names that the Login stand-in sends with its login broadcasts.
package com.ali.user.mobile.model;

public class LoginType {
    public enum ServerLoginType {
        AutoLogin("autoLogin");

        private final String type;

        ServerLoginType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }
}
