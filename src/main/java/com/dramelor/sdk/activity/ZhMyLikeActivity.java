/*
 * Lists every saved Site from the site DAO in a vertical list, read once in initView.
 * Pull-to-refresh and load-more are turned off because nothing reloads the data.
 */
package com.dramelor.sdk.activity;

import app.adapter.SiteAdapter;
import app.database.DaoHolder;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dramelor.sdk.R;
import com.dramelor.sdk.admin.DramelorSDK;
import com.dramelor.sdk.entry.Site;
import com.dramelor.sdk.view.ZhRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ZhMyLikeActivity extends ZhBaseActvity {


  public ZhRecyclerView listview;
  public SiteAdapter adapter;
  public List<Site> list =new ArrayList<>();


  @Override
  public int getLayout() {
    return R.layout.zh_activity_mybook;
  }

  @Override
  public void initView() {
    findViewById(R.id.toorbar).setBackgroundColor(DramelorSDK.getTingColor());
    listview = (ZhRecyclerView) findViewById(R.id.listview);
    listview.setLayoutManager(new LinearLayoutManager(mContext));
    // queryAll replaces the initial empty list, and the adapter receives the list it returns.
    list = DaoHolder.getSiteDao().queryAll();
    adapter=new SiteAdapter(mContext,list);
    listview.setAdapter(adapter);
    // Both gestures are disabled before showListView, so the list cannot trigger a reload.
    listview.getSwipeToLoadLayout().setRefreshEnabled(false);
    listview.getSwipeToLoadLayout().setLoadMoreEnabled(false);
    listview.showListView();
  }

  @Override
  public void initData() {

  }

}
