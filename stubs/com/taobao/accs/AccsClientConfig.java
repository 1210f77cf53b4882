// Stand-in for the ACCS push SDK's client config (outside push gateway): app key, environment and tag.
package com.taobao.accs;

public class AccsClientConfig {
    public final String appKey;
    public final int configEnv;
    public final String tag;

    private AccsClientConfig(Builder b) {
        appKey = b.appKey;
        configEnv = b.configEnv;
        tag = b.tag;
    }

    public static class Builder {
        private String appKey;
        private int configEnv;
        private String tag = "default";

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setConfigEnv(int env) {
            this.configEnv = env;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public AccsClientConfig build() {
            return new AccsClientConfig(this);
        }
    }
}
