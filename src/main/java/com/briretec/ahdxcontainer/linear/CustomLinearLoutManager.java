/*
 * Linear layout manager whose vertical scrolling can be forced on or off from outside; until
 * setCanCustomScrollVertically is called it defers to the parent class.
 */
package com.briretec.ahdxcontainer.linear;

import android.content.Context;
import android.util.AttributeSet;

import com.briretec.client.view.recyclerview.layoutmanger.AHLinearLayoutManager;

/**
 * 自定义线性布局管理器，可覆盖竖向滚动能力
 **/
public class CustomLinearLoutManager extends AHLinearLayoutManager {
    /**
     * Null means no override.
     */
    Boolean canCustomScrollVertically = null;

    public CustomLinearLoutManager(Context context) {
        super(context);
    }

    public CustomLinearLoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public CustomLinearLoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean canScrollVertically(){
        // For example, after setCanCustomScrollVertically(false) this reports no vertical
        // scrolling whatever the orientation.
        if (canCustomScrollVertically == null){
            return super.canScrollVertically();
        }
        return canCustomScrollVertically;
    }

    public void setCanCustomScrollVertically(boolean value){
        // Once set, the override cannot be cleared back to null through this method.
        canCustomScrollVertically = value;
    }
}
