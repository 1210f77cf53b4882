/*
 * Stacks vertically a Space, whose height carries the top padding, and an inner vertical
 * LinearLayout holding sticky views keyed by a tab id. addStickyView moves views into the inner
 * container and removeStickyView takes them out again. hideAllStickyViews only hides them. Padding
 * and background set on this layout are sent to those two children, not applied to the outer view.
 */
package com.briretec.ahdxcontainer.view.sticky;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Space;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

public class AHStickyHeaderLayout extends LinearLayout {
    /**
     * Maps tab id to view and is filled by addStickyView. A repeated id overwrites the entry while
     * the older view stays in the container, and removeStickyView never deletes entries.
     */
    private final Map<String, View> mStickyMap = new HashMap<>();
    private LinearLayout mStickyContainer;
    private Space mTopSpace;
    /**
     * Holds a background set before the container exists, as when the View superclass constructor
     * applies a background attribute. The field has no initializer, so it keeps that value after
     * super() returns and init can apply it.
     */
    private Drawable mPendingBackground;

    public AHStickyHeaderLayout(Context context) {
        super(context);
        init();
    }

    public AHStickyHeaderLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AHStickyHeaderLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public AHStickyHeaderLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        this.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mTopSpace = new Space(getContext());
        // Added without params, so it gets the LinearLayout defaults and setTopOffset can change
        // its height through getLayoutParams().
        this.addView(mTopSpace);

        mStickyContainer = new LinearLayout(getContext());
        mStickyContainer.setOrientation(LinearLayout.VERTICAL);
        mStickyContainer.setClipChildren(false);
        mStickyContainer.setClipToPadding(false);

        // Being clickable, the container takes any touch its children leave unhandled instead of
        // passing it back to the parent.
        mStickyContainer.setClickable(true);
        mStickyContainer.setFocusable(true);

        this.addView(mStickyContainer, layoutParams);
        if (mPendingBackground != null) {
            mStickyContainer.setBackground(mPendingBackground);
            mPendingBackground = null;
        }
    }

    private void setTopOffset(int topOffset) {
        if (mTopSpace != null) {
            mTopSpace.getLayoutParams().height = topOffset;
            mTopSpace.requestLayout();
        }
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        setTopOffset(top);
        if (mStickyContainer != null) {
            mStickyContainer.setPadding(left, 0, right, bottom);
        }
    }

    @Override
    public void setBackground(Drawable background) {
        if (mStickyContainer != null) {
            mStickyContainer.setBackground(background);
        } else {
            mPendingBackground = background;
        }
    }

    public void addStickyView(View view, String tabId) {
        if (view == null || TextUtils.isEmpty(tabId)) {
            return;
        }

        // A view can have only one parent, so it is detached from its current one first; addView
        // would otherwise throw.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        mStickyContainer.addView(view);

        mStickyMap.put(tabId, view);
    }

    public void hideAllStickyViews() {
        mStickyContainer.setBackground(null);
        for (int i = 0; i < mStickyContainer.getChildCount(); i++) {
            View view = mStickyContainer.getChildAt(i);
            view.setVisibility(GONE);
        }
    }

    public boolean isHavesStickChild() {
        return mStickyContainer.getChildCount() > 0;
    }

    @Nullable
    public View removeStickyView(String tabId) {
        if (TextUtils.isEmpty(tabId)) {
            return null;
        }

        View stickyView = mStickyMap.get(tabId);
        if (stickyView == null) {
            return null;
        }

        for (int i = 0; i < mStickyContainer.getChildCount(); i++) {
            View view = mStickyContainer.getChildAt(i);
            if (stickyView == view) {
                mStickyContainer.removeView(view);
                return view;
            }
        }
        return null;
    }
}
