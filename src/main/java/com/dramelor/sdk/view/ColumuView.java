/*
 * Titled column that shows a vertical list of Content items: the four-argument constructor stores
 * the list, title and shared view pool before initView inflates the layout and builds the adapter
 * from them. setList later replaces the adapter's data, while the title stays as set at
 * construction.
 */
package com.dramelor.sdk.view;

import app.adapter.ContentAdapter2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dramelor.sdk.R;
import com.dramelor.sdk.entry.Content;

import java.util.List;

public class ColumuView extends LinearLayout {
    public String title;
    public List<Content> list;

    public Context mContext;
    public TextView columu_title;
    public RecyclerView listview;
    public ContentAdapter2 zhColumu_contentListAdapter;
    /**
     * Passing the same pool to several columns lets their lists reuse each other's item views.
     */
    public RecyclerView.RecycledViewPool pool;
    public ColumuView(Context context){
        super(context);
        mContext = context;
        initView();
    }
    /**
     * Fields are assigned before initView because it reads all three; the other constructors leave
     * them null, so those views start with a null title, list and pool.
     */
    public ColumuView(Context context, List<Content> list, String title, RecyclerView.RecycledViewPool pool){
        super(context);
        mContext = context;
        this.list = list;
        this.title = title;
        this.pool = pool;
        initView();
    }
    public ColumuView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public ColumuView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.zh_columuview,this);
        columu_title = (TextView) findViewById(R.id.columu_title);
        columu_title.setText(title);
        listview = findViewById(R.id.listview);
        zhColumu_contentListAdapter = new ContentAdapter2(mContext,list);
        listview.setRecycledViewPool(pool);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);

        listview.setLayoutManager(linearLayoutManager);
        listview.setAdapter(zhColumu_contentListAdapter);
        linearLayoutManager.setSmoothScrollbarEnabled(true);
        linearLayoutManager.setAutoMeasureEnabled(true);
        // Nested scrolling is off so this list does not take part in nested scrolling with an
        // enclosing scrolling parent.
        listview.setHasFixedSize(true);
        listview.setNestedScrollingEnabled(false);
    }
    /**
     * Only the list reference and adapter data change; the layout, title and pool set up in
     * initView are kept.
     */
    public void setList(List<Content> list){
        this.list = list;
        zhColumu_contentListAdapter.setList(list);
    }
}
