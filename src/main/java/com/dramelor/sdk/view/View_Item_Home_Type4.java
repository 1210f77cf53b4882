/*
 * Shows a rounded advertisement banner: a ViewPager paged by AdPagerAdapter, with a dot indicator
 * kept in step with the selected page. initView starts with an empty adapter and an indicator
 * count of 3, then asks SdkApiImpl for the home advertisement list. When the list arrives, the
 * adapter data and the indicator count are replaced, and an empty result hides the whole banner
 * container.
 */
package com.dramelor.sdk.view;

import common.util.DensityUtil;
import app.adapter.AdPagerAdapter;
import app.sdk.impl.SdkApiImpl;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.dramelor.sdk.R;
import com.dramelor.sdk.admin.OnLoadListener;
import com.dramelor.sdk.entry.Advertisement;

import java.util.List;

public class View_Item_Home_Type4 extends LinearLayout {
    public Context mContext;
    public AdPagerAdapter zhBannelAdapter;
    public ViewPager banviewPager;
    public MyCircleViewPager myCircleViewPager;

    public View_Item_Home_Type4(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public View_Item_Home_Type4(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public void initView() {
        inflate(mContext, R.layout.item_home_type4, this);

        banviewPager = (ViewPager) findViewById(R.id.viewpagerbanner);
        // The outline is recomputed from the view's current size, so the 5dp corner radius follows
        // any resize; setClipToOutline below is what makes the children actually clip to it.
        findViewById(R.id.vg_pare).setOutlineProvider(new ViewOutlineProvider() {//设置圆角
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), DensityUtil.dp2px(mContext,
                        5));
            }
        });
        findViewById(R.id.vg_pare).setClipToOutline(true);
        // Created with a null list, so it holds real data only after the load callback calls
        // setList.
        zhBannelAdapter = new AdPagerAdapter(null, mContext);
        myCircleViewPager = (MyCircleViewPager) findViewById(R.id.indicator);
        banviewPager.setAdapter(zhBannelAdapter);
        myCircleViewPager.setConnt(3);
        banviewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(final int index) {
                // Keeps the indicator's highlighted dot equal to the selected page index.
                myCircleViewPager.setIndex(index);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }
        });
        SdkApiImpl.getInstance().getAdvertisementHomeList(new OnLoadListener<Advertisement>() {
            @Override
            public void onLoadSucceed(List<Advertisement> list, int totalCount) {
                // An empty result hides vg_pare with GONE so the row takes no space. On error
                // nothing changes and the banner keeps its initial state.
                if (list.size() == 0) {
                    findViewById(R.id.vg_pare).setVisibility(GONE);
                } else {
                    zhBannelAdapter.setList(list);
                    myCircleViewPager.setConnt(list.size());
                }
            }

            @Override
            public void onLoadError(String meg) {

            }
        });
    }

    public View_Item_Home_Type4(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

}
