// Stand-in for Orange's start settings (outside remote config).
package com.taobao.orange;

public class OConfig {
    public String appKey;
    public String appVersion;
    public int env;
    public String[] probeHosts;
    public String ackHost;
    public String dcHost;
    public int indexUpdateMode;

    public static class Builder {
        private final OConfig config = new OConfig();

        public Builder setAppKey(String value) {
            config.appKey = value;
            return this;
        }

        public Builder setAppVersion(String value) {
            config.appVersion = value;
            return this;
        }

        public Builder setEnv(int value) {
            config.env = value;
            return this;
        }

        public Builder setProbeHosts(String[] value) {
            config.probeHosts = value;
            return this;
        }

        public Builder setAckHost(String value) {
            config.ackHost = value;
            return this;
        }

        public Builder setDcHost(String value) {
            config.dcHost = value;
            return this;
        }

        public Builder setIndexUpdateMode(int value) {
            config.indexUpdateMode = value;
            return this;
        }

        public OConfig build() {
            return config;
        }
    }
}
