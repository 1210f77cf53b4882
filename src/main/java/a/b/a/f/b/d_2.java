package a.b.a.f.b;

import a.b.a.f.b.c.b_2;

import app.image.core.ImageOptions;

/**
 * Image options under the short names the ad pager uses: a(displayer), p(loading image),
 * q(failure image).
 */
public class d_2 extends ImageOptions {

    d_2(ImageOptions.Builder builder) {
        super(builder);
    }

    public static class a_2 {
        private final ImageOptions.Builder builder = new ImageOptions.Builder().cacheInMemory(true);

        public a_2 a(b_2 displayer) {
            builder.displayer(displayer);
            return this;
        }

        public a_2 p(int resId) {
            builder.showImageOnLoading(resId);
            return this;
        }

        public a_2 q(int resId) {
            builder.showImageOnFail(resId);
            return this;
        }

        public d_2 build() {
            return new d_2(builder);
        }
    }
}
