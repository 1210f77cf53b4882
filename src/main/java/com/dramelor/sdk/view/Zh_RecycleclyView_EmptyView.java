/*
 * Placeholder for an empty list: it inflates a layout with an image, a title, a description and an
 * action button, and exposes setters for each. The button appears only when setBt gets non-empty
 * text. Until the setters run, the inflated layout's content is shown.
 */
package com.dramelor.sdk.view;

import common.util.DensityUtil;
import app.util.ContentUtils;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dramelor.sdk.R;

public class Zh_RecycleclyView_EmptyView extends LinearLayout {
    public Context mContext;

    public TextView tv_title;
    public TextView tv_decription;
    public TextView bt;
    public ImageView imageView;

    public Zh_RecycleclyView_EmptyView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public Zh_RecycleclyView_EmptyView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public Zh_RecycleclyView_EmptyView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.zh_recycleview_empty, this);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_decription = (TextView) findViewById(R.id.tv_discription);
        bt = (TextView) findViewById(R.id.tv_bt);
        // The button gets a rounded 5dp background filled with zh_blue.
        bt.setBackground(ContentUtils.createRoundedDrawable(DensityUtil.dp2pxF(mContext,5), mContext.getResources().getColor(R.color.zh_blue), false, 2));

        imageView = (ImageView) findViewById(R.id.image_empty);

    }

    public void setBt(String bt_string, OnClickListener onClickListener) {
        // TextUtils.isEmpty treats null and "" alike, so either hides the button and leaves the
        // click listener untouched.
        if (TextUtils.isEmpty(bt_string)) {
            bt.setVisibility(GONE);
        } else {
            bt.setVisibility(View.VISIBLE);
            bt.setText(bt_string);
            bt.setOnClickListener(onClickListener);

        }
    }

    public void setTv_decription(String decription) {

        tv_decription.setText(decription);

    }

    public void setTv_title(String title) {

        tv_title.setText(title);

    }

    public void setimageViewbg(int backgrounid) {

        // The resource is set as the image view's background, not its image content.
        imageView.setBackground(mContext.getResources().getDrawable(backgrounid));

    }

}
