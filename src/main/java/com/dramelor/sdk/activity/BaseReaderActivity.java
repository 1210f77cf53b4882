package com.dramelor.sdk.activity;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dramelor.sdk.entry.Content;

/**
 * Base of the article readers (HTML and PDF): holds the article passed under intent_content and
 * the bar shown over the text when the reader is touched.
 */
public abstract class BaseReaderActivity extends ZhBaseActvity {

    public Content content;
    public boolean isEditState = false;
    public PopupWindow popupWindowStatebar;

    @Override
    public void initView() {
        content = (Content) getIntent().getSerializableExtra("intent_content");
    }

    /** Shows the article's title bar over the text; touching outside hides it again. */
    public void showPopwindowStatebar() {
        if (popupWindowStatebar == null) {
            TextView title = new TextView(mContext);
            title.setText(content.getTitle());
            title.setTextColor(Color.BLACK);
            title.setBackgroundColor(Color.WHITE);
            title.setPadding(32, 32, 32, 32);
            popupWindowStatebar = new PopupWindow(title, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindowStatebar.setOutsideTouchable(true);
            popupWindowStatebar.setFocusable(true);
            popupWindowStatebar.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    isEditState = false;
                }
            });
        }
        popupWindowStatebar.showAtLocation(mRootView, Gravity.TOP, 0, 0);
    }
}
