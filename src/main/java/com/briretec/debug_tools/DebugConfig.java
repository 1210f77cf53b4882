/*
 * Holds the debug tools settings: a debug flag, flags for showing the secure and test-environment
 * options, an array resource id, a list of environment entries and four optional provider
 * callbacks. Values are gathered on the nested Builder, and build copies them into a DebugConfig
 * that has only getters. Fields never set keep their defaults: false, 0, null for each provider
 * and an empty environment list.
 */
package com.briretec.debug_tools;

import androidx.annotation.ArrayRes;

import com.briretec.debug_tools.bean.EnvBean;
import com.briretec.debug_tools.provider.ICMSDebugProvider;
import com.briretec.debug_tools.provider.IDebugToolsProvider;
import com.briretec.debug_tools.provider.IEnvBizSetProvider;
import com.briretec.debug_tools.provider.IEnvSetListener;
import com.briretec.debug_tools.provider.ILogProvider;

import java.util.ArrayList;
import java.util.List;

public class DebugConfig {
    /**
     * Array resource id; stays 0 when setBizEnvRes is never called.
     */
    private int bizEnvRes = 0;
    private boolean showSecureSet;
    private boolean showUpaasSet;
    private boolean isDebug = false;
    /**
     * This is the builder's own list object, not a copy, so addEnvSet on that builder after build
     * changes this config too.
     */
    private List<EnvBean> envBeans;

    /**
     * Each provider is null unless its setter was called, so callers must check for null before
     * use.
     */
    private ICMSDebugProvider icmsDebugProvider;
    private IEnvBizSetProvider iEnvBizSetProvider;
    private IDebugToolsProvider iDebugToolsProvider;
    private ILogProvider iLogProvider;

    public ICMSDebugProvider getCmsDebugProvider() {
        return icmsDebugProvider;
    }

    public IDebugToolsProvider getDebugToolsProvider() {
        return iDebugToolsProvider;
    }

    public List<EnvBean> getEnvBeans() {
        return envBeans;
    }

    public int getEnvBizRes() {
        return bizEnvRes;
    }

    public IEnvBizSetProvider getEnvBizSetProvider() {
        return iEnvBizSetProvider;
    }

    public ILogProvider getLogProvider() {
        return iLogProvider;
    }

    public boolean isDebug() {
        return isDebug;
    }

    public boolean isShowSecureSet() {
        return showSecureSet;
    }

    public boolean isShowUpaasSet() {
        return showUpaasSet;
    }

    /**
     * Private, so instances come only from Builder.build. Every field is copied by value except
     * envBeans, which is shared.
     */
    private DebugConfig(Builder builder) {
        isDebug = builder.isDebug;
        bizEnvRes = builder.bizEnvRes;
        showSecureSet = builder.showSecureSet;
        showUpaasSet = builder.showUpaasSet;
        icmsDebugProvider = builder.icmsDebugProvider;
        iEnvBizSetProvider = builder.iEnvBizSetProvider;
        iDebugToolsProvider = builder.iDebugToolsProvider;
        iLogProvider = builder.iLogProvider;
        envBeans = builder.envBeans;
    }

    /**
     * Each setter returns this for chaining. build can be called more than once, and every config
     * it yields shares one environment list.
     */
    public static class Builder {
        private int bizEnvRes = 0;
        // 是否打开安全模式设置
        private boolean showSecureSet;
        // 是否打开test环境设置
        private boolean showUpaasSet;
        private boolean isDebug = false;

        private ICMSDebugProvider icmsDebugProvider;
        private IEnvBizSetProvider iEnvBizSetProvider;
        private IDebugToolsProvider iDebugToolsProvider;
        private ILogProvider iLogProvider;
        /**
         * Starts empty, so a config built without addEnvSet has an empty list, never null.
         */
        private List<EnvBean> envBeans = new ArrayList<>();

        /**
         * Appends one entry per call in call order; entries with the same title are kept
         * separately.
         */
        public Builder addEnvSet(String title, int bizEnvRes, IEnvSetListener listener) {
            envBeans.add(new EnvBean(title, bizEnvRes, listener));
            return this;
        }

        public DebugConfig build() {
            return new DebugConfig(this);
        }

        public Builder setBizEnvRes(@ArrayRes int bizEnvRes) {
            this.bizEnvRes = bizEnvRes;
            return this;
        }

        public Builder setCmsProvider(ICMSDebugProvider cmsProvider) {
            this.icmsDebugProvider = cmsProvider;
            return this;
        }

        public Builder setDebug(boolean debug) {
            isDebug = debug;
            return this;
        }

        public Builder setDebugToolsProvider(IDebugToolsProvider toolsProvider) {
            this.iDebugToolsProvider = toolsProvider;
            return this;
        }

        public Builder setEnvBizSetProvider(IEnvBizSetProvider envBizSetProvider) {
            this.iEnvBizSetProvider = envBizSetProvider;
            return this;
        }

        public Builder setLogProvider(ILogProvider logProvider) {
            this.iLogProvider = logProvider;
            return this;
        }

        /**
         * DebugTools.initConfig reads this flag to set its static isDebug.
         */
        public Builder showSecureEnvSet(boolean show) {
            this.showSecureSet = show;
            return this;
        }

        public Builder showUpaasSet(boolean show) {
            this.showUpaasSet = show;
            return this;
        }
    }
}
