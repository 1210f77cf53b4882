package com.taobao.mobile.dipei.login;

/**
 * The UCC helper class LoginAutoImpl hands to the login SDK's appearance settings; the SDK makes
 * it when a login goes through UCC. The app adds nothing to the SDK's own UCC handling.
 */
public class UCCImpl {
}
