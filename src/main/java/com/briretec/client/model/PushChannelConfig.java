/*
 * Holds the app key, ttid and env value of a push channel setup, plus optional per-vendor ids and
 * keys. Those vendor values are filled in through the nested Builder, which collects them with
 * chained setters. Its build method copies them into a new config together with the three values
 * passed to it.
 */
package com.briretec.client.model;

/**
 * 推送通道基础参数配置
 */
public class PushChannelConfig {
    private String appkey;
    private String ttid;
    private int env;
    private String appSecret;
    
    private String mHwAppId = "";
    private String mXmAppId = "";
    private String mXmAppKey = "";
    private String mOppoAppKey = "";
    private String mOppoAppSecret = "";
    private String mMzAppId = "";
    private String mMzAppKey = "";
    
    /**
     * A config made directly with the constructor has this flag false, while Builder starts its
     * own copy at true. The two ways of creating a config therefore give opposite defaults.
     */
    boolean isVivoChannelDisable = false;

    /**
     * The vendor ids and keys stay empty strings here; only build fills them.
     */
    public PushChannelConfig(String appkey, String ttid, int env) {
        this.appkey = appkey;
        this.env = env;
        this.ttid = ttid;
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
    
    public String getmHwAppId() {
        return mHwAppId;
    }
    
    public String getmXmAppId() {
        return mXmAppId;
    }
    
    public String getmXmAppKey() {
        return mXmAppKey;
    }
    
    public String getmOppoAppKey() {
        return mOppoAppKey;
    }
    
    public String getmOppoAppSecret() {
        return mOppoAppSecret;
    }
    
    public String getmMzAppId(){
        return mMzAppId;
    }
    
    public String getmMzAppKey(){
        return mMzAppKey;
    }
    
    public boolean isVivoChannelDisable(){
        return isVivoChannelDisable;
    }
    
    public static class Builder{
        
        /**
         * Each vendor value defaults to an empty string, and build copies that empty string when
         * the matching setter is never called.
         */
        private String mHwAppId = "";
        private String mXmAppId = "";
        private String mXmAppKey = "";
        private String mOppoAppKey = "";
        private String mOppoAppSecret = "";
        private String mMzAppId = "";
        private String mMzAppKey = "";
        boolean isVivoChannelDisable = true;
        
        public Builder() {
        }
        
        /**
         * Values are copied at call time. Setters called afterwards do not change configs that are
         * already built, and one Builder can produce several configs.
         */
        public PushChannelConfig build(String appkey, String ttid, int env){
            PushChannelConfig pushChannelConfig = new PushChannelConfig(appkey, ttid, env);
            pushChannelConfig.mHwAppId = mHwAppId;
            pushChannelConfig.mXmAppId = mXmAppId;
            pushChannelConfig.mXmAppKey = mXmAppKey;
            pushChannelConfig.mOppoAppKey = mOppoAppKey;
            pushChannelConfig.mOppoAppSecret = mOppoAppSecret;
            pushChannelConfig.isVivoChannelDisable = isVivoChannelDisable;
            pushChannelConfig.mMzAppId = mMzAppId;
            pushChannelConfig.mMzAppKey = mMzAppKey;
            return pushChannelConfig;
        }
        
        public Builder setFlymeChannel(String pId, String pKey){
            mMzAppId = pId;
            mMzAppKey = pKey;
            return this;
        }
        
        public Builder setHuaweiChannel(String pId){
            mHwAppId = pId;
            return this;
        }
        
        public Builder setXiaomiChannel(String pId, String pKey){
            mXmAppKey = pKey;
            mXmAppId = pId;
            return this;
        }
        
        public Builder setOppoChannel(String pKey, String pSecret ){
            mOppoAppKey = pKey;
            mOppoAppSecret = pSecret;
            return this;
        }
        
        /**
         * Pass false to keep that channel enabled, because otherwise a Builder builds configs with
         * the flag set to true.
         */
        public Builder setVivoChannelDisable(boolean pIsVivoChannelDisable){
            isVivoChannelDisable = pIsVivoChannelDisable;
            return this;
        }
    }
}
