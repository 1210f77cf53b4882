// Stand-in for the login SDK's login parameters (outside).
package com.ali.user.mobile.model;

public class LoginParam extends LoginBaseParam {
}
