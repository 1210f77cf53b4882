/*
 * Builds the home screen as one vertical list of typed items. initView disables swipe-back, tints
 * the toolbar, and attaches HomeAdapter and the search click handler. initData seeds the item list
 * and then starts the recommend, monthly-ranking and quarterly-ranking requests, each answered by
 * a listener that holds this activity. sortItemsByType puts the list in order of item type and
 * hands it back to the adapter.
 */
package com.dramelor.sdk.activity;

import app.reader.sdk.callbacks.HomeItemType3;
import app.reader.callbacks.HomeItemType4;
import app.reader.callbacks.HomeItemType5;
import app.reader.callbacks.HomeContentLoadListener;
import app.reader.callbacks.HomeRecommendListener;
import app.reader.callbacks.HomeSubContentListener;
import app.reader.sdk.callbacks.SearchClickListener;
import app.adapter.HomeAdapter;
import app.reader.sdk.adapter.HomePagerAdapter;
import app.sdk.impl.SdkApiImpl;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dramelor.sdk.R;
import com.dramelor.sdk.admin.DramelorSDK;
import com.dramelor.sdk.entry.Itemtype;
import com.dramelor.sdk.view.ZhRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ZhHomeActivity extends ZhBaseActvity {

    public ZhRecyclerView recyclerView;
    public List<Itemtype> list = new ArrayList<>();
    public HomeAdapter adapter_item;
    public float bigsize = 18;//字号大
    public float smallsize = 16;//字号中
    public int selectIndex = 0;
    public HomePagerAdapter pagerAdapter ;


    @Override
    public int getLayout() {
        return R.layout.zh_activity_home;
    }

    @Override
    public void initView() {

        //设置上划不finish
        this.setSwipeBackEnable(false);
        View view = findViewById(R.id.toorbar);
        view.setBackgroundColor(DramelorSDK.getTingColor());

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.getSwipeToLoadLayout().setRefreshEnabled(false);
        recyclerView.getSwipeToLoadLayout().setLoadMoreEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        adapter_item = new HomeAdapter(mContext);
        recyclerView.setAdapter(adapter_item);
        View searchView = findViewById(R.id.search);
        searchView.setOnClickListener(new SearchClickListener(ZhHomeActivity.this));
        pagerAdapter = new HomePagerAdapter(getSupportFragmentManager());
    }

    @Override
    public void initData() {
        // Only the type-3 item is in the list when setList and showListView run. Types 4 and 5 are
        // appended after the recommend request has started.
        list.add(new HomeItemType3(this));

        adapter_item.setList(list);

        recyclerView.showListView();

        SdkApiImpl.getInstance().getListRecommend(new HomeRecommendListener(ZhHomeActivity.this));
        list.add(new HomeItemType4(this));
        list.add(new HomeItemType5(this));
        SdkApiImpl.getInstance().getMonthlyRankingList(new HomeContentLoadListener(ZhHomeActivity.this));
        SdkApiImpl.getInstance().getQuarterlyRankingList(new HomeSubContentListener(ZhHomeActivity.this));

    }



    /**
     * Bubble sort, ascending by getItemType. It swaps only when the left type is strictly greater,
     * so equal types keep their order: types [5, 3, 4] become [3, 5, 4] and then [3, 4, 5] in the
     * first pass. Being synchronized on the activity stops concurrent callers from interleaving
     * swaps.
     */
    public final synchronized void sortItemsByType() {
        for (int i = 0; i < list.size() - 1; i++) {
            for (int j = 0; j < list.size() - 1 - i; j++) {
                if (list.get(j).getItemType() > list.get(j + 1).getItemType()) {
                    Itemtype itemtype = list.get(j);
                    list.set(j, list.get(j + 1));
                    list.set(j + 1, itemtype);
                }
            }
        }
        adapter_item.setList(list);
    }

    /**
     * These static accessors forward to the instance for callback classes that hold this activity.
     */
    public static HomeAdapter getItemAdapter(ZhHomeActivity activity) {
        return activity.adapter_item;
    }

    public static void invokeSortItems(ZhHomeActivity activity) {
        activity.sortItemsByType();
    }
}
