/*
 * Builds a home-page row of four text buttons from item_home_type1, each opening its own screen on
 * tap, and spaces them evenly across the screen width. Each constructor stores the context first
 * and then calls initView. initView finds the four views and attaches their click handlers, and
 * only then calls initbanner, because initbanner sets layout params on those same fields. Three of
 * the four taps also send a statistics Event whose library type tells which button was pressed.
 */
package com.dramelor.sdk.view;

import common.util.DensityUtil;
import app.http.StatisticsReporter;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alibaba.wireless.security.aopsdk.replace.android.util.DisplayMetrics;
import com.dramelor.sdk.R;
import com.dramelor.sdk.activity.ZhMeActivity;
import com.dramelor.sdk.activity.ZhSearchGuideCaseJournalActivity;
import com.dramelor.sdk.activity.ZhSiteListActivity;
import com.dramelor.sdk.entry.DbFrom;
import com.dramelor.sdk.entry.Event;

import java.io.Serializable;
import java.util.Date;

public class View_Item_Home_Type1 extends LinearLayout {
    public Context mContext;
    public TextView tv_zh_booklib,tv_zh_guilib,tv_zh_caselib, tv_zh_jourlib;

    public View_Item_Home_Type1(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public View_Item_Home_Type1(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    /**
     * Gives every button a fixed 55x76dp size. guilib is offset by the 25dp side margin and the
     * other three by the computed gap. At 1080px wide and density 3 the gap is (1080 - 4*165 -
     * 2*75)/3 = 90px; on a screen narrower than 270dp it turns negative.
     */
    private void initbanner() {
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(DensityUtil.dp2px(mContext, 55), DensityUtil.dp2px(mContext, 76));

        params2.setMarginStart(DensityUtil.dp2px(mContext, 25));
        tv_zh_guilib.setLayoutParams(params2);
        // 屏幕宽度减去4个按钮(55dp)和两侧边距(25dp)后三等分作为按钮间距
        int margin;
        try {
            margin=(DisplayMetrics.getwidthPixels(mContext.getResources().getDisplayMetrics()) - DensityUtil.dp2px(mContext, 55)*4 - DensityUtil.dp2px(mContext, 25)*2)/3;
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }

        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(DensityUtil.dp2px(mContext, 55), DensityUtil.dp2px(mContext, 76));

        params3.setMarginStart(margin);
        tv_zh_caselib.setLayoutParams(params3);

        LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(DensityUtil.dp2px(mContext, 55), DensityUtil.dp2px(mContext, 76));

        params4.setMarginStart(margin);
        tv_zh_jourlib.setLayoutParams(params4);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dp2px(mContext, 55), DensityUtil.dp2px(mContext, 76));
        params.setMarginStart(margin);
        tv_zh_booklib.setLayoutParams(params);
    }

    public void initView() {
        inflate(mContext, R.layout.item_home_type1, this);

        tv_zh_booklib = (TextView) findViewById(R.id.zh_booklib);
        tv_zh_guilib = (TextView) findViewById(R.id.zh_guilib);
        tv_zh_caselib = (TextView) findViewById(R.id.zh_caselib);
        tv_zh_jourlib = (TextView) findViewById(R.id.zh_jourlib);

        // Opens ZhMeActivity with no extras and, unlike the other three buttons, reports no Event.
        tv_zh_booklib.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, ZhMeActivity.class));
            }
        });
        tv_zh_guilib.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ZhSearchGuideCaseJournalActivity.class);
                // Passes the first DbFrom entry, and the case button below passes the second, so
                // DbFrom.getList() must hold at least two entries before either is tapped.
                intent.putExtra("intent_dbfrom", (Serializable) DbFrom.getList().get(0));
                mContext.startActivity(intent);

                // Every reported event uses type 1 and the current time; only the library type
                // differs between the buttons.
                Event event = new Event();
                event.setType(1);
                event.setCreateTime(new Date(System.currentTimeMillis()));//时间戳
                event.setLibraryType(1);//1指南库2案例库3期刊库
                StatisticsReporter.send(event);
            }
        });
        tv_zh_caselib.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ZhSearchGuideCaseJournalActivity.class);
                intent.putExtra("intent_dbfrom", (Serializable) DbFrom.getList().get(1));
                mContext.startActivity(intent);

                Event event = new Event();
                event.setType(1);
                event.setCreateTime(new Date(System.currentTimeMillis()));//时间戳
                event.setLibraryType(2);//1指南库2案例库3期刊库
                StatisticsReporter.send(event);
            }
        });
        tv_zh_jourlib.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the site list rather than the search screen, yet still reports library
                // type 3.
                mContext.startActivity(new Intent(mContext, ZhSiteListActivity.class));

                Event event = new Event();
                event.setType(1);
                event.setCreateTime(new Date(System.currentTimeMillis()));//时间戳
                event.setLibraryType(3);//1指南库2案例库3期刊库
                StatisticsReporter.send(event);
            }
        });

        initbanner();
    }

    public View_Item_Home_Type1(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

}
