/*
 * Inflates the item_home_type2 layout into this LinearLayout and adds no behaviour of its own; all
 * three constructors store the context and then call initView.
 */
package com.dramelor.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.dramelor.sdk.R;

public class View_Item_Home_Type2 extends LinearLayout {
    public Context mContext;

    public View_Item_Home_Type2(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public View_Item_Home_Type2(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public void initView() {
        // Passing this as the root attaches the layout's views as children of this view.
        inflate(mContext, R.layout.item_home_type2, this);
    }

    public View_Item_Home_Type2(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

}
