package com.taobao.selvodor.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshHeader;

/**
 * The pull-to-refresh header of the history and favourites lists: one line of text.
 */
public class AhAIcClassicsHeader extends TextView implements RefreshHeader {

    public AhAIcClassicsHeader(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setText(com.taobao.selvodor.common.R.string.selvodor_loading);
    }

    @Override
    public View getView() {
        return this;
    }
}
