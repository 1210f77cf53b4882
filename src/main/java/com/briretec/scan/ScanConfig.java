/*
 * Immutable scan-page settings built with ConfigBuilder: torch availability, rect side visibility
 * and colors, and a page class name. BarcodeScanner copies the values into the page intent's
 * extras and uses the class name to look up a custom page.
 */
package com.briretec.scan;

public class ScanConfig {

    private final boolean torchAvailable;
    private final boolean rectSideVisible;
    private final int rectSideColor;
    private final int shadowColor;
    private final String pageClassName; // final not static.

    public String getPageClassName() {
        return pageClassName;
    }

    public int getRectSideColor() {
        return rectSideColor;
    }

    public boolean getRectSideVisibility() {
        return rectSideVisible;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public boolean getTorchAvailability() {
        return torchAvailable;
    }

    private ScanConfig(ConfigBuilder builder) {
        torchAvailable = builder.torchAvailable;
        rectSideVisible = builder.rectSideVisible;
        rectSideColor = builder.rectSideColor;
        shadowColor = builder.shadowColor;
        pageClassName = builder.pageClassName;// final not static.
    }

    /**
     * Defaults are torch available, rect side visible, both colors 0 and a null class name;
     * startScan(ctx, callback) uses the no-argument form and starts the default page regardless of
     * the name.
     */
    public static class ConfigBuilder {
        private String pageClassName;
        private boolean torchAvailable = true;
        private boolean rectSideVisible = true;
        private int rectSideColor;
        private int shadowColor;

        public ConfigBuilder() {}

        public ConfigBuilder(String className) {
            pageClassName = className;
        }

        /**
         * Copies the current values, so changing or reusing the builder afterwards does not affect
         * configs already built.
         */
        public ScanConfig build() {
            return new ScanConfig(this);
        }

        public ConfigBuilder setPageClassName(String name) {
            pageClassName = name;
            return this;
        }

        /**
         * The color is passed as-is as an int extra; 0 is also what the scan page assumes when the
         * extra is absent.
         */
        public ConfigBuilder setRectSideColor(int color) {
            rectSideColor = color;
            return this;
        }

        public ConfigBuilder setRectSideVisibility(boolean available) {
            rectSideVisible = available;
            return this;
        }

        public ConfigBuilder setShadowColor(int color) {
            shadowColor = color;
            return this;
        }

        public ConfigBuilder setTorchAvailability(boolean available) {
            torchAvailable = available;
            return this;
        }
    }
}
