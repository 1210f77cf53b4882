/*
 * Draws a two-tab switch between this month and this season and tells a listener which tab is
 * chosen. selectIndex is the shared state: the click handlers change it, initHotContent restyles
 * both tabs from it, and onChange receives its new value. The initial call at the end of initView
 * shows the month tab selected.
 */
package com.dramelor.sdk.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dramelor.sdk.R;

public class View_Item_Home_Type5 extends LinearLayout {
    public Context mContext;
    public TextView tv_season, tv_month;
    public int selectIndex = 0;//0 月 1 季
    /**
     * Text sizes in sp for the selected tab and the unselected tab.
     */
    public float bigsize = 18f, smallsize = 16f;
    public OnChangePager onChangePager;

    /**
     * Optional; when it is unset, taps still restyle the tabs but notify no one.
     */
    public void setOnChangePager(OnChangePager onChangePager) {
        this.onChangePager = onChangePager;
    }

    public interface OnChangePager {
        /**
         * Receives 0 for month or 1 for season, after the tabs have already been restyled.
         */
        void onChange(int typeid);
    }

    public View_Item_Home_Type5(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public View_Item_Home_Type5(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    //设置热门内容的样式
    private void initHotContent() {
        // The selected tab gets bigsize text and the indicator drawable below it with 10px
        // padding. The other tab gets smallsize text and has its drawables cleared, so exactly one
        // tab shows the indicator.
        Drawable drawable = getResources().getDrawable(R.drawable.zh_home_indicator);
        // 这一步必须要做,否则不会显示.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        if (selectIndex == 0) {
            tv_month.setCompoundDrawables(null, null, null, drawable);
            tv_month.setCompoundDrawablePadding(10);
            tv_month.setTextSize(TypedValue.COMPLEX_UNIT_SP, bigsize);
            tv_season.setCompoundDrawables(null, null, null, null);
            tv_season.setTextSize(TypedValue.COMPLEX_UNIT_SP, smallsize);
        } else {
            tv_season.setTextSize(TypedValue.COMPLEX_UNIT_SP, bigsize);
            tv_season.setCompoundDrawables(null, null, null, drawable);
            tv_month.setTextSize(TypedValue.COMPLEX_UNIT_SP, smallsize);
            tv_season.setCompoundDrawablePadding(10);
            tv_month.setCompoundDrawables(null, null, null, null);
        }
    }

    public void initView() {
        inflate(mContext, R.layout.item_home_type5, this);

        tv_season = (TextView) findViewById(R.id.this_season);
        tv_month = (TextView) findViewById(R.id.this_month);
        tv_season.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the tab that is already selected returns early, so onChange fires only
                // on a real switch; here it reports 1.
                if (selectIndex == 1) return;
                selectIndex = 1;
                initHotContent();
                if (onChangePager != null) {
                    onChangePager.onChange(selectIndex);
                }
            }
        });
        tv_month = (TextView) findViewById(R.id.this_month);
        tv_month.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same guard applies to the month tab, which reports 0.
                if (selectIndex == 0) return;
                selectIndex = 0;
                initHotContent();
                if (onChangePager != null) {
                    onChangePager.onChange(selectIndex);
                }
            }
        });
        initHotContent();
    }

    public View_Item_Home_Type5(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

}
