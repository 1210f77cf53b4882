/*
 * Shows a refresh header built from a JKPullToRefreshHeaderView and one text line. Each state
 * method sets the matching label and calls the header view's matching status method, and reset
 * returns both to the pull state. onPull passes the part of the pull above one half to the header
 * view. The drawable and sub-text setters do nothing, and the labels start from defaults set at
 * construction.
 */
package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.briretec.client.uicore.R;
import com.selvodor.JKPullToRefreshHeaderView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * 基于JKPullToRefreshHeaderView的Header view
 *
 */
public class JKLoadingLayout extends BaseLoadingLayout {

    private JKPullToRefreshHeaderView mHeaderImage;
    private TextView mHeaderText;

    private CharSequence mPullLabel;
    private CharSequence mRefreshingLabel;
    private CharSequence mReleaseLabel;
    private PullToRefreshBase.ResetSizeListener resetSizeListener;


    public JKLoadingLayout(Context context, PullToRefreshBase.Mode mode, int style,
            PullToRefreshBase.ResetSizeListener listener) {
        super(context);
        resetSizeListener = listener;

        LayoutInflater.from(context).inflate(R.layout.jk_pull_to_refresh_header, this);

        mHeaderImage = (JKPullToRefreshHeaderView) findViewById(R.id.tm_change_suit_pull_to_refresh_image);
        mHeaderText = (TextView) findViewById(R.id.tm_change_suit_pull_to_refresh_text);

        // Called after the views are found, because it sets the image on the header view.
        setDefaultStyle();
    }

    private void setDefaultStyle() {
        mHeaderImage.setImageResource(R.drawable.jk_loading1);

        mPullLabel = "拉拉拉，开始做运动啦";
        mRefreshingLabel = "运动塑造全新自我";
        mReleaseLabel = "够了够了，松手让我动起来";
    }

    @Override
    public void onPull(float scaleOfLayout) {
        // For example, a scale of 0.8 gives 0.3, which is passed on; 1.2 gives 0.7, which is
        // clamped to 0.5; and 0.4 gives -0.1, so no call is made.
        float pullDistance = 0.5f;
        //只处理超过一半的部分，最大取0.5
        float distance = scaleOfLayout - pullDistance;
        if (distance > 0) {
            if (distance > 0.5) {
                distance = 0.5f;
            }
            mHeaderImage.setPullDistance(distance);
        }
    }

    @Override
    public void pullToRefresh() {
        // Both the text and the header view change inside the null check, so a missing text view
        // also leaves the header view's status untouched.
        if (null != mHeaderText) {
            mHeaderText.setText(mPullLabel);
            mHeaderImage.setStatusPull();
        }
    }

    @Override
    public void refreshing() {
        if (null != mHeaderText) {
            mHeaderText.setText(mRefreshingLabel);
            mHeaderImage.setStatusRefreshing();
        }
    }

    @Override
    public void releaseToRefresh() {
        if (null != mHeaderText) {
            mHeaderText.setText(mReleaseLabel);
            mHeaderImage.setStatusRelease();
        }
    }

    @Override
    public void reset() {
        // Same as pullToRefresh: the pull text and the pull status.
        if (null != mHeaderText) {
            mHeaderText.setText(mPullLabel);
            mHeaderImage.setStatusPull();
        }
    }

    /**
     * Does nothing; the header view's image comes only from setDefaultStyle.
     */
    @Override
    public void setLoadingDrawable(Drawable imageDrawable) {
    }

    @Override
    public void setPullLabel(CharSequence pullLabel) {
        mPullLabel = pullLabel;
        // A plain String label is shown as HTML at once, other text as given; later state changes
        // show the raw text.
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
        // Wraps the one colour in a ColorStateList and reuses the text-colour path.
        setTextColor(ColorStateList.valueOf(color));
    }

    @Override
    public void setSubTextColor(ColorStateList color) {
    }
}
