/*
 * Builds an error or empty-state page inside a given container. The constructor inflates the
 * shared error layout, caches its title, subtitle, icon and retry views, and pads the content
 * toward the screen middle. It then fills text and icon for the chosen ExceptionViewType and adds
 * the page to the container. The chained setters adjust that page afterwards, and the base class
 * shows or hides it. destroy detaches the page, after which show and hide do nothing.
 */
package com.briretec.client.base.view;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.wireless.security.aopsdk.replace.android.util.DisplayMetrics;
import com.briretec.client.designpattern.R;
import com.briretec.client.uitils.UIUtils;
import com.taobao.diandian.util.AHLog;

public class JkExceptionView extends BaseEmptyView {
    private static final String TAG = "JkExceptionView";
    private ImageView mIconView;
    private TextView mMsgView;
    private TextView mSubMsgView;
    private TextView mTryBtnView;
    private ExceptionViewType mType;

    public enum ExceptionViewType {
        NETERROR,
        ERROR,
        SERVERERROR,
        EMPTY
    }

    /**
     * Removes the page only while it still has a parent; a page that was never attached keeps its
     * reference.
     */
    public void destroy() {
        if (this.mExcepView != null && this.mExcepView.getParent() != null) {
            ((ViewGroup) this.mExcepView.getParent()).removeView(this.mExcepView);
            this.mExcepView = null;
        }
    }

    /**
     * With a null container the page is never built, so mExcepView and the cached views stay null
     * and every setter is skipped; the type is still stored. setViewMoreInfo runs before the page
     * is added and relies on getContext being non-null at this point.
     */
    public JkExceptionView(ViewGroup container, ExceptionViewType type) {
        super(container);
        this.mType = type;
        if (getContext() == null || getContainer() == null) {
            AHLog.Loge(TAG, "context and container can not be null");
            return;
        }
        // attachToRoot is false so the view can be added below with layout params chosen by
        // container type.
        this.mExcepView = LayoutInflater.from(getContext()).inflate(R.layout.ahbase_error_page, getContainer(), false);
        initView();
        setViewMoreInfo(type);
        // Inside a LinearLayout the page is added with MATCH_PARENT in both directions and a
        // weight of 17.
        if (getContainer() instanceof LinearLayout) {
            getContainer().addView(this.mExcepView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 17.0f));
        } else {
            getContainer().addView(this.mExcepView);
        }
    }

    private void initView() {
        this.mMsgView = (TextView) this.mExcepView.findViewById(R.id.selvodor_error_title);
        this.mSubMsgView = (TextView) this.mExcepView.findViewById(R.id.selvodor_error_subtitle);
        this.mIconView = (ImageView) this.mExcepView.findViewById(R.id.selvodor_error_image);
        this.mTryBtnView = (TextView) this.mExcepView.findViewById(R.id.selvodor_error_try_btn);
        View view = this.mExcepView.findViewById(R.id.selvodor_error_content_layout);
        // Roughly centers the content vertically, shifted up by 64dp
        try {
            // Example: with a height of 1920 px, and dip2px giving 681 for 227 and 192 for 64, the
            // top padding is (1920 - 681) / 2 - 192 = 619 - 192 = 427 px, using integer division.
            view.setPadding(0, (DisplayMetrics.getheightPixels(this.mExcepView.getResources().getDisplayMetrics()) - UIUtils.dip2px(this.mExcepView.getContext(), 227.0f)) / 2 - UIUtils.dip2px(this.mExcepView.getContext(), 64.0f), 0, 0);
        } catch (Throwable t) {
            // Any failure while computing the padding is rethrown unchecked, so the constructor
            // fails instead of returning an unpadded page.
            throw new RuntimeException(t);
        }
    }

    public View getWrappedExcepView() {
        return this.mExcepView;
    }

    /**
     * Swaps in a caller-supplied page and adds it to the container. Any inflated page stays in the
     * container, and the cached title, icon and button views still point into it. Later setters
     * therefore change that page, not the custom view.
     */
    public void setCustomeView(View view) {
        if (getContainer() == null) {
            AHLog.Loge(TAG, "container can not be null");
            return;
        }
        this.mExcepView = view;
        if (getContainer() instanceof LinearLayout) {
            getContainer().addView(this.mExcepView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 17.0f));
        } else {
            getContainer().addView(this.mExcepView);
        }
    }

    public void setClickListener(View.OnClickListener listener) {
        if (listener != null) {
            this.mExcepView.setOnClickListener(listener);
        }
    }

    public JkExceptionView setIcon(int resId) {
        // Non-positive resource ids are ignored, leaving the current icon.
        if (!(this.mIconView == null || resId <= 0)) {
            this.mIconView.setImageResource(resId);
        }
        return this;
    }

    public JkExceptionView setMessageText(String text) {
        // Null or empty text keeps the current title.
        if (!(this.mMsgView == null || TextUtils.isEmpty(text))) {
            this.mMsgView.setText(text);
        }
        return this;
    }

    public JkExceptionView setSubMessageText(String text) {
        // Null or empty text hides the subtitle instead of clearing it; the EMPTY case depends on
        // this to drop the line.
        if (this.mSubMsgView == null || TextUtils.isEmpty(text)) {
            if (this.mSubMsgView != null) {
                this.mSubMsgView.setVisibility(View.GONE);
            }
        } else {
            this.mSubMsgView.setText(text);
            this.mSubMsgView.setVisibility(View.VISIBLE);
        }
        return this;
    }

    /**
     * Targets only the retry button, unlike the page-wide listener passed to showExceptionalView;
     * a null listener removes the button's handler.
     */
    public void setRetryBtnListener(View.OnClickListener listener) {
        if (this.mTryBtnView != null) {
            this.mTryBtnView.setOnClickListener(listener);
        }
    }

    public JkExceptionView setTryBtnVisible(int visible) {
        if (this.mTryBtnView != null) {
            this.mTryBtnView.setVisibility(visible);
        }
        return this;
    }

    /**
     * The values 0 and 8 given to setTryBtnVisible are View.VISIBLE and View.GONE, so only EMPTY
     * hides the retry button. A null type throws NullPointerException at the switch.
     */
    public void setViewMoreInfo(ExceptionViewType type) {
        switch (type) {
            case ERROR:
                setMessageText(getContext().getResources().getString(R.string.ahbase_error_title));
                setSubMessageText(getContext().getResources().getString(R.string.ahbase_error_desc));
                setIcon(R.drawable.ahbase_error_page_error_icon);
                setTryBtnVisible(0);
                return;
            case NETERROR:
                setMessageText(getContext().getResources().getString(R.string.ahbase_neterror_title));
                setSubMessageText(getContext().getResources().getString(R.string.ahbase_neterror_desc));
                setIcon(R.drawable.ahbase_error_page_net_error_icon);
                setTryBtnVisible(0);
                return;
            case SERVERERROR:
                setMessageText(getContext().getResources().getString(R.string.ahbase_servererror_title));
                setSubMessageText(getContext().getResources().getString(R.string.ahbase_servererror_desc));
                setIcon(R.drawable.ahbase_error_page_server_error_icon);
                setTryBtnVisible(0);
                return;
            case EMPTY:
                setMessageText(getContext().getResources().getString(R.string.ahbase_nodata_title));
                setSubMessageText(null);
                setIcon(R.drawable.ahbase_error_page_empty_icon);
                setTryBtnVisible(8);
                return;
            default:
                return;
        }
    }
}
