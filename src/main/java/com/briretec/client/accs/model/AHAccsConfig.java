/*
 * Holds the app key, ttid, app secret and environment that AccsRegister.register reads to set up
 * ACCS and push registration.
 */
package com.briretec.client.accs.model;

import android.text.TextUtils;

public class AHAccsConfig {
    private String appkey;
    private String appSecret;
    private String ttid;
    /**
     * Defaults to 0 for the two- and three-argument constructors. Passed unchanged to setEnv and
     * setConfigEnv.
     */
    private int env = 0;

    public AHAccsConfig(String appkey, String ttid) {
        this.appkey = appkey;
        this.ttid = ttid;
    }


    public AHAccsConfig(String appkey, String ttid, String appSecret) {
        this.appkey = appkey;
        this.appSecret = appSecret;
        this.ttid = ttid;
    }

    public AHAccsConfig(String appkey, String ttid, String appSecret, int env) {
        this.appkey = appkey;
        this.appSecret = appSecret;
        this.ttid = ttid;
        this.env = env;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getAppkey() {
        return appkey;
    }

    public int getEnv() {
        return env;
    }

    public String getTtid() {
        return ttid;
    }

    /**
     * True when appkey or ttid is null or empty, which makes register stop early. appSecret and
     * env do not count, so a config built with the two-argument constructor passes with a null
     * secret.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(appkey) || TextUtils.isEmpty(ttid);
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }
    public void setEnv(int env) {
        this.env = env;
    }

    public void setTtid(String ttid) {
        this.ttid = ttid;
    }
}
