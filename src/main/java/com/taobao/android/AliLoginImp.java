/*
 * Implements AliLoginInterface by forwarding each method to the static method of the same name on
 * the login library's Login class, passing the arguments through unchanged. The class holds no
 * fields, so all session state, such as the nick, user id, sid and tokens, lives in Login and is
 * read fresh on every call. The Handler-based overloads are marked deprecated but forward the same
 * way as the others.
 */
package com.taobao.android;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.taobao.login4android.api.Login;

public class AliLoginImp implements AliLoginInterface {

    @Override
    public void init(Context application) {
        // The application Context goes straight to Login.init; this class keeps no reference to
        // it.
        Login.init(application);
    }

    @Override
    public void login(boolean bShowUI, Bundle openParams) {
        // bShowUI and openParams are handed over as-is; any login result is delivered by Login,
        // since this method returns nothing.
        Login.login(bShowUI, openParams);
    }

    @Override
    public void login(boolean bShowUI) {
        Login.login(bShowUI);
    }

    @Override
    public void loginByKey(String loginKey,int showType) {
        Login.loginByKey(loginKey,showType);
    }

    @Override
    public void logout(boolean forceLogout) {
        Login.logout(forceLogout);
    }

    @Override
    public void notifyLoginFailedOnServiceTimeout() {
        Login.notifyLoginFailedOnServiceTimeout();
    }

    @Override
    public String getNick() {
        // Getters here return Login's value directly with no caching, so a value read before
        // logout is not refreshed by this class.
        return Login.getNick();
    }

    @Override
    public String getHeadPicLink() {
        return Login.getHeadPicLink();
    }

    @Override
    public String getUserId() {
        return Login.getUserId();
    }

    @Override
    public String getSid() {
        // The sid comes from Login on each call; checkSessionValid below asks Login whether the
        // session is still usable.
        return Login.getSid();
    }

    @Override
    public String getSsoToken() {
        return Login.getSsoToken();
    }

    @Override
    public String getHavanaSsoToken() {
        return Login.getHavanaSsoToken();
    }

    @Override
    public String getEcode() {
        return Login.getEcode();
    }

    @Deprecated
    @Override
    public String getUserName() {
        // Kept only to satisfy the interface; it still forwards to Login.getUserName.
        return Login.getUserName();
    }

    @Override
    public String getLoginToken() {
        return Login.getLoginToken();
    }

    @Override
    public String getOldUserId() {
        // The Old getters return whatever Login keeps for the previous account; this class does
        // not track account switches itself.
        return Login.getOldUserId();
    }

    @Override
    public String getOldSid() {
        return Login.getOldSid();
    }

    @Override
    public String getOldNick() {
        return Login.getOldNick();
    }

    @Override
    public boolean checkSessionValid() {
        return Login.checkSessionValid();
    }

    @Override
    public void setLaunchBundle(Bundle bundle) {
        Login.setLaunchBundle(bundle);
    }

    @Override
    public boolean getCommentUsed() {
        return Login.getCommentUsed();
    }

    @Override
    public void setCommentUsed(boolean commentUsed) {
        Login.setCommentUsed(commentUsed);
    }

    @Override
    public void initInjectVst() {
        Login.initInjectVst();
    }

    @Override
    public void refreshCookies() {
        Login.refreshCookies();
    }

    @Override
    public void navByScene(Context context, String scene) {
        Login.navByScene(context, scene);
    }

    @Deprecated
    @Override
    public void logout(boolean bRemote, Handler handler) {
        // Deprecated variant that passes bRemote and the handler to Login untouched.
        Login.logout(bRemote, handler);
    }

    @Deprecated
    @Override
    public void login(Handler handler, boolean bShowUI, Bundle openParams) {
        Login.login(handler, bShowUI, openParams);
    }

    @Deprecated
    @Override
    public void login(Handler handler, boolean bShowUI) {
        Login.login(handler, bShowUI);
    }

    @Deprecated
    @Override
    public void loginByKey(String loginKey, int showType, Handler handler) {
        Login.loginByKey(loginKey, showType, handler);
    }

    @Override
    public boolean isLoginUrl(String url) {
        // The url check is done entirely by Login; no matching happens here.
        return Login.isLoginUrl(url);
    }

    @Override
    public boolean isLogoutUrl(String url) {
        return Login.isLogoutUrl(url);
    }

    @Override
    public void clearHistoryNames() {
        Login.clearHistoryNames();
    }

    @Deprecated
    @Override
    public void sendToHander(int loginState, Bundle bundle) {
        // The misspelled name matches both the interface and Login, so renaming it here would
        // break the override.
        Login.sendToHander(loginState, bundle);
    }

    @Override
    public void alipayAuth(String authString) {
        Login.alipayAuth(authString);
    }

    @Override
    public void bindAlipay(String alisUser, String stoken) {
        Login.bindAlipay(alisUser, stoken);
    }

    @Deprecated
    @Override
    public void bindAlipay(String alisUser, String stoken, Handler handler) {
        Login.bindAlipay(alisUser, stoken, handler);
    }

    @Deprecated
    @Override
    public void addLoadedListener(Handler hander) {
        // The handler is registered with Login, not stored here, so removing it needs
        // deleteLoadedListener with the same Handler.
        Login.addLoadedListener(hander);
    }

    @Deprecated
    @Override
    public void deleteLoadedListener(Handler hander) {
        Login.deleteLoadedListener(hander);
    }

    @Override
    public void getDisplayNick() {
        // Declared void, so whatever Login.getDisplayNick produces is dropped and never reaches
        // the caller.
        Login.getDisplayNick();
    }
}
