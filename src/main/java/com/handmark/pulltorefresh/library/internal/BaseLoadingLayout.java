/*
 * Defines a pull-to-refresh header that a caller moves between states through reset,
 * pullToRefresh, releaseToRefresh, refreshing and the optional releaseToCustom. The caller also
 * passes the pull amount to onPull and sets labels, colours and the drawable through the setters.
 * Every state and setter method is left to subclasses, except releaseToCustom and the two
 * trip-distance getters.
 */
package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;

public abstract class BaseLoadingLayout extends LinearLayout {
    public BaseLoadingLayout(Context context) {
        super(context);
    }

    public abstract void reset();

    public abstract void releaseToRefresh();

    public abstract void pullToRefresh();

    public abstract void refreshing();

    /**
     * Receives the pull amount as a scale; subclasses may ignore it, and JKLoadingLayout reacts
     * only to the part above 0.5.
     */
    public abstract void onPull(float scaleOfLayout);

    /**
     * 松开即滚回原位
     */
    public void releaseToCustom(){}
    public abstract void setPullLabel(CharSequence pullLabel);

    public abstract void setRefreshingLabel(CharSequence refreshingLabel);

    public abstract void setReleaseLabel(CharSequence releaseLabel);


    public abstract void setSubHeaderText(CharSequence label);


    public abstract void setSubTextAppearance(int value);


    public abstract void setTextAppearance(int value);

    /**
     * Set text color of Loading View by color value.
     *
     * @param color - Color to set
     */
    public abstract void setTextColor(int color);


    public abstract void setSubTextColor(int color);

    /**
     * Set text color of Loading View by ColorStateList.
     *
     * @param color - Color to set
     */
    public abstract void setTextColor(ColorStateList color);


    public abstract void setSubTextColor(ColorStateList color);


    public abstract void setLoadingDrawable(Drawable imageDrawable);

    /**
     * Both trip distances default to the last measured size, so they read 0 until the view has
     * been measured; a subclass can override them to ask for a shorter or longer pull.
     */
    public  int getMinTripDistanceHeight(){
        return super.getMeasuredHeight();
    }
    public  int getMinTripDistanceWidth(){
        return super.getMeasuredWidth();
    }
}
