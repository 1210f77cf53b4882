/*
 * Startup options built through the nested Builder, whose setter returns the Builder itself for
 * chaining; build() copies the chosen loading config into a new instance.
 */
package com.briretec.ahdxcontainer;

import com.briretec.client.view.loading.LoadingConfigInterface;

public class DXContainerInitConfig {

    /**
     * Package-private, so only this package reads it; it stays null when build() runs without
     * setLoadingConfigInterface having been called.
     */
    LoadingConfigInterface loadingConfigInterface = null;

    private DXContainerInitConfig(Builder builder) {
        this.loadingConfigInterface = builder.loadingConfigInterface;
    }

    public static class Builder {

        private LoadingConfigInterface loadingConfigInterface;

        public DXContainerInitConfig build() {
            return new DXContainerInitConfig(this);
        }

        public Builder setLoadingConfigInterface(LoadingConfigInterface loadingConfigInterface) {
            this.loadingConfigInterface = loadingConfigInterface;
            return this;
        }
    }

}
