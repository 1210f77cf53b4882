/*
 * Wraps the item_home_type7 layout in a LinearLayout, but only the (Context, ViewGroup)
 * constructor inflates it; the two attribute constructors store the context and leave the view
 * empty.
 */
package com.dramelor.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.dramelor.sdk.R;

public class View_Item_Home_Type7 extends LinearLayout {
    public Context mContext;


    public View_Item_Home_Type7(Context context, ViewGroup group) {
        super(context);
        mContext = context;
        initView(group);
    }

    public View_Item_Home_Type7(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public void initView(ViewGroup viewGroup) {
        // attachToRoot true makes the inflated views children of this view.
        LayoutInflater.from(mContext).inflate(R.layout.item_home_type7, this, true);
    }

    public View_Item_Home_Type7(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

}
