/*
 * Shows a refresh header made of a fixed image and one text line. The state methods only swap the
 * text among the pull, release and refreshing labels, and reset returns to the pull label. onPull
 * and the sub-text setters do nothing, so the image does not react to the pull. The labels start
 * with defaults set at construction, and the setters replace them for later state changes.
 */
package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.briretec.client.uicore.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * 基于图片的Header view
 *
 */
public class JKImageLoadingLayout extends BaseLoadingLayout {

    private ImageView mHeaderImage;
    private TextView mHeaderText;

    private CharSequence mPullLabel;
    private CharSequence mRefreshingLabel;
    private CharSequence mReleaseLabel;
    private PullToRefreshBase.ResetSizeListener resetSizeListener;

    public JKImageLoadingLayout(Context context, PullToRefreshBase.Mode mode, int style,
            PullToRefreshBase.ResetSizeListener listener) {
        super(context);
        resetSizeListener = listener;

        LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header_img, this);

        mHeaderImage = (ImageView) findViewById(R.id.tm_change_suit_pull_to_refresh_image);
        mHeaderText = (TextView) findViewById(R.id.tm_change_suit_pull_to_refresh_text);

        // Runs after the views are found, since it sets the image on mHeaderImage.
        setDefaultStyle();
    }

    private void setDefaultStyle() {
        mHeaderImage.setImageResource(R.drawable.jk_loading1);

        mPullLabel = "下拉刷新";
        mRefreshingLabel = "正在刷新...";
        mReleaseLabel = "松开立即刷新";
    }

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

    @Override
    public void releaseToRefresh() {
        if (null != mHeaderText) {
            mHeaderText.setText(mReleaseLabel);
        }
    }

    @Override
    public void reset() {
        // Shows the pull label, the same text that pullToRefresh shows.
        if (null != mHeaderText) {
            mHeaderText.setText(mPullLabel);
        }
    }

    @Override
    public void setLoadingDrawable(Drawable imageDrawable) {
        // Replaces the image that setDefaultStyle set.
        mHeaderImage.setImageDrawable(imageDrawable);
    }

    @Override
    public void setPullLabel(CharSequence pullLabel) {
        mPullLabel = pullLabel;
        // A plain String label is rendered as HTML now, other text as given, while the state
        // methods later show the stored text as is.
        mHeaderText.setText(pullLabel instanceof String ? Html.fromHtml((String) pullLabel) : pullLabel);
    }

    @Override
    public void setRefreshingLabel(CharSequence refreshingLabel) {
        // Only stored; it appears on the next refreshing call.
        mRefreshingLabel = refreshingLabel;
    }

    @Override
    public void setReleaseLabel(CharSequence releaseLabel) {
        // Only stored; it appears on the next releaseToRefresh call.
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
        // Routes to the ColorStateList overload, which ignores the colour.
        setSubTextColor(ColorStateList.valueOf(color));
    }

    @Override
    public void setTextColor(int color) {
        // Wraps the single colour in a ColorStateList that uses it for every state, so both
        // overloads share one path.
        setTextColor(ColorStateList.valueOf(color));
    }

    @Override
    public void setSubTextColor(ColorStateList color) {
    }

}
