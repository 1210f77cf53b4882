package com.uc.tinker.upgrade;

/**
 * Immutable holder of the app version and child version strings, built through Builder; a value
 * left unset stays null, and init() in TinkerManager reads the child version.
 */
public class TinkerUpgradeConfig {
    private String mAppVer;
    private String mChildVer;

    public String getAppVer() {
        return mAppVer;
    }

    public String getChildVer() {
        return mChildVer;
    }

    private TinkerUpgradeConfig(Builder builder) {
        mAppVer = builder.mAppVer;
        mChildVer = builder.mChildVer;
    }

    /**
     * Each setter returns this for chaining, and build() copies the current values into a new
     * config.
     */
    public static class Builder {
        private String mAppVer;
        private String mChildVer;

        public Builder() {
        }

        public TinkerUpgradeConfig build() {
            return new TinkerUpgradeConfig(this);
        }

        public Builder setAppVer(String appVer) {
            mAppVer = appVer;
            return this;
        }

        public Builder setChildVer(String childVer) {
            mChildVer = childVer;
            return this;
        }
    }
}
