/*
 * Clickable span that opens its url through AHRouter, using the context it was built with.
 */
package com.taobao.mobile.dipei.login.view;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.briretec.router.core.AHRouter;

public class BrireTecSpan extends ClickableSpan {

    private Context mContext;
    private String jumpUrl = null;

    public BrireTecSpan(Context context, String url) {
        mContext = context;
        jumpUrl = url;
    }

    @Override
    public void onClick(View widget) {
        AHRouter.open(mContext, jumpUrl);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // super is not called, so the default link color and underline are not applied. The color
        // comes from the separate ForegroundColorSpan.
        ds.setUnderlineText(false); // 把下划线去掉
    }
}
