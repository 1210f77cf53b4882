/*
 * Provides a horizontal refresh header: getView inflates a layout holding an AliUrlImageView and
 * keeps references to the root and the image. The refresh callbacks leave the view unchanged.
 * setHeaderWidth and setImageUrl act on those stored references, so they do nothing until getView
 * has run. Each getView call inflates a new view and replaces the references.
 */
package com.briretec.dinamicX.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.briretec.client.view.horizontal.RefreshHeader;
import com.briretec.dinamicX.R;
import com.briretec.dinamicX.utils.ScreenUtils;
import com.taobao.android.AliUrlImageView;

public class RightRefreshHeader implements RefreshHeader {
    private final Context context;
    public RightRefreshHeader(Context context) {
        this.context = context;
    }

    View mHeaderView;
    AliUrlImageView mImageView;
    @NonNull
    @Override
    public View getView(ViewGroup parent) {
        // With attachToRoot false, parent only supplies layout params; the caller adds the
        // returned view.
        mHeaderView = LayoutInflater.from(this.context).inflate(R.layout.ahdx_right_refresh_header, parent, false);
        mImageView = mHeaderView.findViewById(R.id.ahdx_refresh_imageView);
        return mHeaderView;
    }

    @Override
    public void onStart(int triggerRefreshSize, View mCanvas) {

    }

    @Override
    public void onDragging(float cuurentAbOffset, float aBCurrentPercent, View mCanvas) {

    }

    @Override
    public void onRefreshing(View mCanvas) {

    }

    @Override
    public void onReadyToRelease(View mCanvas) {

    }

    public void setHeaderWidth(int width) {
        if (mHeaderView == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = mHeaderView.getLayoutParams();
        // Non-positive widths and views without layout params keep the inflated width. The new
        // width is written into the existing params and applies when the view is next laid out.
        if (layoutParams != null && width > 0) {
            layoutParams.width = width;
        }
    }

    public void setImageUrl(final String imageUrl) {
        // The default width is 30dp converted to pixels.
        setImageUrl(imageUrl, ScreenUtils.dp2px(30.0f));
    }

    public void setImageUrl(final String imageUrl, int width) {
        if (mImageView == null) {
            return;
        }
        // An empty URL leaves the current image and width untouched.
        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = mImageView.getLayoutParams();
        if (layoutParams != null && width > 0) {
            layoutParams.width = width;
        }
        mImageView.setImageUrl(imageUrl);
    }
}
