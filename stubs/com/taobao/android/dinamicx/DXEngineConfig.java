// Stand-in for DinamicX's engine config (outside SDK): business type and downgrade type.
package com.taobao.android.dinamicx;

public class DXEngineConfig {
    public final String bizType;
    public final int downgradeType;

    private DXEngineConfig(Builder builder) {
        bizType = builder.bizType;
        downgradeType = builder.downgradeType;
    }

    public static class Builder {
        private final String bizType;
        private int downgradeType;

        public Builder(String bizType) {
            this.bizType = bizType;
        }

        public Builder withDowngradeType(int downgradeType) {
            this.downgradeType = downgradeType;
            return this;
        }

        public DXEngineConfig build() {
            return new DXEngineConfig(this);
        }
    }
}
