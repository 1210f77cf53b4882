/*
 * An image view that sends every final image URL through AHImageCdnUtil.compressImgUrl at the
 * target size, unless skip-auto-size is on. Blank URLs go straight to the default image and are
 * never loaded. Unless turned off by attribute, the default placeholder, error and background
 * resources are installed. Shape helpers add circle, rounded-rect and stroked-shape features, and
 * addFeature first drops any feature of the same class.
 */
package com.taobao.selvodor.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.briretec.client.uicore.R;
import com.taobao.selvodor.imgcdn.utils.AHImageCdnUtil;
import com.taobao.uikit.extend.feature.view.TUrlImageView;
import com.taobao.uikit.feature.features.AbsFeature;
import com.taobao.uikit.feature.features.ImageShapeFeature;
import com.taobao.uikit.feature.features.RoundFeature;
import com.taobao.uikit.feature.features.RoundRectFeature;
import com.tmall.wireless.ui.widget.TMImageView;

public class JKUrlImageView extends TMImageView {

    /**
     * Local copy of the superclass flag so the URL inspector can read it.
     */
    private boolean mSkipAutoSize;

    public JKUrlImageView(Context context) {
        this(context, null);
    }

    public JKUrlImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JKUrlImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initAttr(getContext(), attrs, defStyle);

        // Called with the target width and height for each load; it returns the URL unchanged when
        // skipping, otherwise the compressed one.
        setFinalUrlInspector(new TUrlImageView.FinalUrlInspector() {
            @Override
            public String inspectFinalUrl(String url, int targetWidth, int targetHeight) {
                if (mSkipAutoSize) {
                    return url;
                }
                return AHImageCdnUtil.compressImgUrl(getContext(), url, targetWidth, targetHeight);
            }
        });
    }

    private void initAttr(Context context, AttributeSet attrs, int defStyle) {
        // clearPlaceHold defaults to false, so default resources apply unless the layout sets it.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.JKUrlImageView);
        boolean clearPlaceHold = ta.getBoolean(R.styleable.JKUrlImageView_clearPlaceHold, false);
        if (!clearPlaceHold) {
            setPlaceHoldImageResId(R.drawable.selvodor_default_no_bg);
            setErrorImageResId(R.drawable.selvodor_default_no_bg);
            // A background set in XML or an existing src is left alone.
            if (getBackground() == null && getDrawable() == null) {
                setBackgroundResource(R.drawable.selvodor_default_no_bg);
            }
        }
        // The TypedArray must not be read after recycle.
        ta.recycle();
    }

    @Override
    public boolean addFeature(AbsFeature<? super ImageView> v) {
        // Removing first keeps at most one feature per class on this path, so repeated calls
        // replace instead of stacking.
        removeFeature(v.getClass());
        return super.addFeature(v);
    }

    public void clearPlaceHold() {
        setPlaceHoldImageResId(R.drawable.jk_bg_transparent);
        setErrorImageResId(R.drawable.jk_bg_transparent);
        // The transparent background is applied only when one already exists.
        if (getBackground() != null) {
            setBackgroundResource(R.drawable.jk_bg_transparent);
        }
    }


    //生成圆形图片
    public void setFastCircleViewFeature() {
        RoundFeature roundFeature = new RoundFeature();
        addFeature(roundFeature);
    }

    /**
     * 设置截角样式
     */
    public void setRoundCornerViewFeature() {
        // Uses a 20.0 radius for both X and Y.
        setRoundCornerViewFeature(20.0f);
    }

    public void setRoundCornerViewFeature(float radius) {
        RoundRectFeature feature = new RoundRectFeature();
        feature.setRadiusX(radius);
        feature.setRadiusY(radius);
        addFeature(feature);
    }


    public void setWaterMarkFeature() {

    }


    /**
     * 设置截角
     */
    public void setBorderRoundCornerViewFeature(int mWidth, int mColor, float corner) {
        ImageShapeFeature roundRectFeatrue = new ImageShapeFeature();
        // A stroke is enabled only for positive widths.
        if (mWidth > 0) {
            roundRectFeatrue.setStrokeColor(mColor);
            roundRectFeatrue.setStrokeWidth(mWidth);
            roundRectFeatrue.setStrokeEnable(true);
        }
        roundRectFeatrue.setShape(1);
        roundRectFeatrue.setCornerRadius(corner, corner, corner, corner);
        // Calls super.addFeature, so the same-class removal in this class's addFeature is skipped.
        super.addFeature(roundRectFeatrue);
    }

    /**
     * The stroke is enabled whatever the width, and super.addFeature again skips the same-class
     * removal.
     */
    public void setRoundCornerFeature(int mWidth, int mColor) {
        ImageShapeFeature roundRectFeatrue = new ImageShapeFeature();
        roundRectFeatrue.setStrokeColor(mColor);
        roundRectFeatrue.setStrokeWidth(mWidth);
        roundRectFeatrue.setStrokeEnable(true);
        roundRectFeatrue.setShape(0);
        super.addFeature(roundRectFeatrue);
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (this.getDrawable() != null) {
            // 255 is fully opaque, so each new drawable starts visible regardless of its prior
            // alpha.
            this.getDrawable().setAlpha(255);
        }
    }

    @Override
    public void setImageUrl(String url) {
        // Null, empty or whitespace-only URLs show the default image instead of loading.
        if (url == null || url.trim().length() == 0) {
            showDefaultImage();
            return;
        }
        super.setImageUrl(url);
    }

    //设置原始url，不做自动尺寸压缩
    @Override
    public void setRawImageUrl(String url) {
        if (url == null || url.trim().length() == 0) {
            showDefaultImage();
            return;
        }
        // The flag stays set for later setImageUrl calls until setSkipAutoSize(false) is called.
        setSkipAutoSize(true);
        super.setImageUrl(url);
    }

    private void showDefaultImage() {
        getImageLoadFeature().setImageUrl(null, null, false, false, null);
    }

    @Override
    public void setSkipAutoSize(boolean skipAutoSize) {
        super.setSkipAutoSize(skipAutoSize);
        mSkipAutoSize = skipAutoSize;
    }
}
