/*
 * Base for an overlay page placed in a container. It keeps the container and its Context, and
 * shows or hides that page by visibility. Subclasses create mExcepView and wire its click
 * handling. While mExcepView is null, show and hide do nothing.
 */
package com.briretec.client.base.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.taobao.selvodor.view.IExceptionalView;

public abstract class BaseEmptyView implements IExceptionalView {
    private ViewGroup mContainer;
    private Context mContext;
    protected View mExcepView;
    private View.OnClickListener mListener;

    public BaseEmptyView(ViewGroup container) {
        this.mContainer = container;
        // A null container leaves the Context null as well.
        if (container != null) {
            this.mContext = container.getContext();
        }
    }

    public ViewGroup getContainer() {
        return this.mContainer;
    }

    public Context getContext() {
        return this.mContext;
    }

    public void destroy() {
    }

    public void hideExceptionalView() {
        if (this.mExcepView != null) {
            this.mExcepView.setVisibility(View.GONE);
        }
    }

    /**
     * A null listener keeps whatever click handling was set before. bringToFront lifts the page
     * above its siblings in the container.
     */
    public void showExceptionalView(View.OnClickListener listener) {
        if (this.mExcepView != null) {
            if (listener != null) {
                this.mListener = listener;
                setClickListener(this.mListener);
            }
            this.mExcepView.setVisibility(View.VISIBLE);
            this.mExcepView.bringToFront();
        }
    }

    public abstract void setClickListener(View.OnClickListener onClickListener);
}
