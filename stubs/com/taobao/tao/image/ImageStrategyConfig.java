// Stand-in for the image strategy config (outside image SDK): a named config with its WebP switch.
package com.taobao.tao.image;

public class ImageStrategyConfig {
    public final String name;
    public final boolean forceWebP;

    private ImageStrategyConfig(Builder builder) {
        name = builder.name;
        forceWebP = builder.forceWebP;
    }

    public static Builder newBuilderWithName(String name) {
        return new Builder(name);
    }

    public static class Builder {
        private final String name;
        private boolean forceWebP;

        Builder(String name) {
            this.name = name;
        }

        public Builder forceWebPOn(boolean on) {
            forceWebP = on;
            return this;
        }

        public ImageStrategyConfig build() {
            return new ImageStrategyConfig(this);
        }
    }
}
