/*
 * Shows a refresh header made of a Lottie animation and one text line. The animation is loaded by
 * asset name, set to loop without end and started at construction, so it plays the same way in
 * every state. The state methods only change the text. Besides the pull, release and refreshing
 * labels, it has a fourth label for releaseToCustom, which no setter changes.
 */
package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.briretec.client.uicore.R;

public class JKLottieLoadingLayout extends BaseLoadingLayout {

    private TextView mHeaderText;
    private CharSequence mPullLabel;
    private CharSequence mRefreshingLabel;
    private CharSequence mReleaseLabel;
    private CharSequence mReleaseToCustomLabel;
    /**
     * Asset name passed to setAnimation; only a non-empty constructor argument replaces it.
     */
    private String mLottieAnimation = "ah_ui_dot_loading_animation.json";
    private LottieAnimationView animationView;

    public JKLottieLoadingLayout(Context context, String lottieJsonName) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.jk_pull_to_refresh_lottie_header, this);

        animationView = (LottieAnimationView) findViewById(R.id.ah_ui_core_pull_to_refresh_lottie);
        mHeaderText = (TextView) findViewById(R.id.ah_ui_core_pull_to_refresh_text);

        // TextUtils.isEmpty is true for both null and "", so either one keeps the default.
        if (!TextUtils.isEmpty(lottieJsonName)){
            mLottieAnimation = lottieJsonName;
        }

        animationView.setAnimation(mLottieAnimation);
        // RESTART with INFINITE makes each pass begin again from the first frame with no end,
        // until something stops the view.
        animationView.setRepeatMode(LottieDrawable.RESTART);
        animationView.setRepeatCount(LottieDrawable.INFINITE);
        animationView.playAnimation();


        // Only assigns the labels; the text view keeps its inflated text until a state method
        // runs.
        setDefaultStyle();
    }

    private void setDefaultStyle() {

        mPullLabel = "下拉开始刷新";
        mRefreshingLabel = "加载中...";
        mReleaseLabel = "松手开始刷新";
        mReleaseToCustomLabel = "松手返回顶部";
    }

    /**
     * Ignores the pull amount; the animation runs on its own whatever the pull.
     */
    @Override
    public void onPull(float scaleOfLayout) {

    }
    @Override
    public void pullToRefresh() {
        if (null != mHeaderText) {
            mHeaderText.setText(mPullLabel);
        }
    }

    @Override
    public void refreshing() {
        if (null != mHeaderText) {
            mHeaderText.setText(mRefreshingLabel);
        }
    }

    /**
     * Overrides the base class's empty default to show mReleaseToCustomLabel, which only
     * setDefaultStyle assigns.
     */
    @Override
    public void releaseToCustom(){
        if (null != mHeaderText) {
            mHeaderText.setText(mReleaseToCustomLabel);
        }
    }

    @Override
    public void releaseToRefresh() {
        if (null != mHeaderText) {
            mHeaderText.setText(mReleaseLabel);
        }
    }

    @Override
    public void reset() {
        // Returns to the pull label, as pullToRefresh does.
        if (null != mHeaderText) {
            mHeaderText.setText(mPullLabel);
        }
    }

    /**
     * Does nothing; this header has no image to replace.
     */
    @Override
    public void setLoadingDrawable(Drawable imageDrawable) {
    }

    @Override
    public void setPullLabel(CharSequence pullLabel) {
        mPullLabel = pullLabel;
        // A plain String label is rendered as HTML, only here; other text is shown as given.
        mHeaderText.setText(pullLabel instanceof String ? Html.fromHtml((String) pullLabel) : pullLabel);
    }

    @Override
    public void setRefreshingLabel(CharSequence refreshingLabel) {
        // Only stored; it appears on the next refreshing call.
        mRefreshingLabel = refreshingLabel;
    }

    @Override
    public void setReleaseLabel(CharSequence releaseLabel) {
        mReleaseLabel = releaseLabel;
    }

    @Override
    public void setSubHeaderText(CharSequence label) {
    }

    @Override
    public void setSubTextAppearance(int value) {
    }

    @Override
    public void setTextAppearance(int value) {
        if (null != mHeaderText) {
            mHeaderText.setTextAppearance(getContext(), value);
        }
    }

    @Override
    public void setTextColor(ColorStateList color) {
        if (null != mHeaderText) {
            mHeaderText.setTextColor(color);
        }
    }

    @Override
    public void setSubTextColor(int color) {
        // Routes to the ColorStateList overload, which does nothing.
        setSubTextColor(ColorStateList.valueOf(color));
    }

    @Override
    public void setTextColor(int color) {
        // Wraps the colour in a ColorStateList and reuses that overload.
        setTextColor(ColorStateList.valueOf(color));
    }

    @Override
    public void setSubTextColor(ColorStateList color) {
    }
}
