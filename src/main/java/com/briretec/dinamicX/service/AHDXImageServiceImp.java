/*
 * Provides an image service singleton: getAliImageInterface wraps a Phenix instance bound to the
 * given context, and newUrlImageView builds an AHAliUrlImageView. That view fades images in and
 * passes each final URL through AHImageCdnUtil.compressImgUrl with a width and height. Whenever a
 * URL it is given, through any setter or setImageURI, is judged not compressible, it switches that
 * resizing off. It ignores corner radius and shape settings.
 */
package com.briretec.dinamicX.service;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.taobao.selvodor.imgcdn.utils.AHImageCdnUtil;
import com.taobao.android.AliImageInterface;
import com.taobao.android.AliImageServiceImp;
import com.taobao.android.AliUrlImageView;
import com.taobao.android.AliUrlImageViewInterface;
import com.taobao.android.PhenixAdapter;
import com.taobao.phenix.intf.Phenix;
import com.taobao.uikit.extend.feature.features.PhenixOptions;
import com.taobao.uikit.extend.feature.view.TUrlImageView;

/**
 * 提供 setImageUrl 能力
 */
public class AHDXImageServiceImp extends AliImageServiceImp {
    /**
     * Created once at class load, so getInstance always returns this same object.
     */
    private static final AHDXImageServiceImp sInstance = new AHDXImageServiceImp();

    public static AHDXImageServiceImp getInstance() {
        return sInstance;
    }

    @Override
    public AliImageInterface getAliImageInterface(Context context) {
        return new PhenixAdapter(Phenix.instance().with(context));
    }

    @Override
    public <T extends View & AliUrlImageViewInterface> T newUrlImageView(Context context) {
        return (T) new AHAliUrlImageView(context);
    }


    public static class AHAliUrlImageView extends AliUrlImageView {
        /**
         * Read by the final-URL inspector and kept equal to the value last passed to super; it
         * starts false, so URLs are resized by default.
         */
        private boolean mSkipAutoSize;

        public AHAliUrlImageView(Context context) {
            this(context, null);
        }

        public AHAliUrlImageView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public AHAliUrlImageView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            setFadeIn(true);
            setFinalUrlInspector(new TUrlImageView.FinalUrlInspector() {
                @Override
                public String inspectFinalUrl(String originUrl, int width, int height) {
                    // When skipping, the URL is used as given; otherwise the CDN helper rewrites
                    // it for the width and height it receives.
                    if (mSkipAutoSize) {
                        return originUrl;
                    }
                    return AHImageCdnUtil.compressImgUrl(getContext(), originUrl, width, height);
                }
            });
        }

        /**
         * 不可压缩的图片跳过 CDN 自动尺寸压缩
         */
        @Override
        public void setImageUrl(String url) {
            // The URL is checked before super receives it, so the skip flag already reflects it.
            checkImgUrl(url);
            super.setImageUrl(url);
        }

        @Override
        public void asyncSetImageUrl(String url) {
            checkImgUrl(url);
            super.asyncSetImageUrl(url);
        }

        @Override
        public void setImageUrl(String url, String loadingUrl) {
            checkImgUrl(url);
            super.setImageUrl(url, loadingUrl);
        }

        @Override
        public void asyncSetImageUrl(String url, String loadingUrl) {
            checkImgUrl(url);
            super.asyncSetImageUrl(url, loadingUrl);
        }

        @Override
        public void setImageUrl(String url, PhenixOptions options) {
            checkImgUrl(url);
            super.setImageUrl(url, options);
        }

        @Override
        public void setImageUrl(String url, String loadingUrl, PhenixOptions options) {
            checkImgUrl(url);
            super.setImageUrl(url, loadingUrl, options);
        }

        /**
         * Can only set the flag to true and never clears it, so after one non-compressible URL the
         * view keeps skipping; null or empty URLs leave the flag unchanged.
         */
        private void checkImgUrl(String url) {
            if (TextUtils.isEmpty(url)) {
                return;
            }
            if (!AHImageCdnUtil.isCompressible(url)) {
                setSkipAutoSize(true);
            }
        }

        @Override
        public void setSkipAutoSize(boolean skipAutoSize) {
            String url = getImageUrl();
            String loadingUrl = getLoadingUrl();

            // A caller's false is overridden while the view's current image URL or loading URL is
            // not compressible.
            if (!AHImageCdnUtil.isCompressible(url) || !AHImageCdnUtil.isCompressible(loadingUrl)) {
                skipAutoSize = true;
            }

            super.setSkipAutoSize(skipAutoSize);
            mSkipAutoSize = skipAutoSize;
        }


        /**
         * 屏蔽圆角设置
         */
        @Override
        public void setCornerRadius(float topLeft, float topRight, float bottomRight, float bottomLeft) {
            //DO NOTHING
        }

        /**
         * Left empty so shape requests have no effect, like setCornerRadius above.
         */
        @Override
        public void setShape(int shape) {
            //不处理 shape
        }

        /**
         * 不可压缩的图片跳过 CDN 自动尺寸压缩
         */
        @Override
        public void setImageURI(@Nullable Uri uri) {
            // A null URI skips the check and goes straight to the superclass.
            if (uri != null) {
                String url = uri.toString();
                checkImgUrl(url);
            }
            super.setImageURI(uri);
        }
    }
}
