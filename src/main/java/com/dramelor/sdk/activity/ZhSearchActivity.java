/*
 * Search entry screen with four source tabs, two keyword editors (content and site) and a 6-span
 * grid of hot words, history and control rows. selectIndex chooses the tab. initHotContent writes
 * that tab's name into the shared Where, sets odataBean's type and fields from either site or
 * content, swaps the visible editor, rebuilds the rows and restyles the tabs. Both editors share
 * one Where and the same SearchHandler. openResultPage passes odataBean to the site list screen
 * for tab 3 and to the guide/case/journal screen, with the matching DbFrom entry, for the others.
 */
package com.dramelor.sdk.activity;

import app.adapter.HistoryAdapter;
import app.database.DaoHolder;
import app.reader.callbacks.AdvancedSearchClickListener;
import app.reader.callbacks.AdvancedSearchOpenListener;
import app.reader.callbacks.ClearSearchHistoryItem;
import app.reader.callbacks.HotSearchItem;
import app.reader.callbacks.SearchHandler;
import app.reader.callbacks.SearchHistoryItem;
import app.reader.callbacks.HistoryKeywordItem;
import app.reader.callbacks.SearchHistoryLoadListener;
import app.reader.callbacks.SearchItemClickListener;
import app.reader.callbacks.SearchSpanSizeLookup;
import app.reader.callbacks.SearchTabClickListener;
import app.util.WeakHandler;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dramelor.sdk.R;
import com.dramelor.sdk.admin.DramelorSDK;
import com.dramelor.sdk.entry.AuthorBean;
import com.dramelor.sdk.entry.Content;
import com.dramelor.sdk.entry.DbFrom;
import com.dramelor.sdk.entry.Site;
import com.dramelor.sdk.entry.Where;
import com.dramelor.sdk.http.cnki.OdataBean;
import com.dramelor.sdk.view.Zh_Search_Edit_Site_View;
import com.dramelor.sdk.view.Zh_Search_Edit_View;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ZhSearchActivity extends ZhBaseActvity {


	public int selectIndex = 0;

	public RecyclerView listview;
	public HistoryAdapter adapter;
	public TextView tv_guide;
	public TextView tv_case;
	public TextView tv_alldb;
	public TextView tv_site;
	/**
	 * Order matches the tab index. setTag(i) in initView is how the shared tab listener tells the
	 * tabs apart.
	 */
	public TextView arr[];


	public Zh_Search_Edit_View zh_search_edit_view;
	public Zh_Search_Edit_Site_View zh_search_edit_site_view;

	public int bigsize = 20;
	public int smallsize = 16;
	public String selectedTextColor = "#333333";
	public String unselectedTextColor = "#666666";

	/**
	 * Paging starts at 0 with 10 items, set in initView. Its Where is handed to both editors.
	 */
	public OdataBean odataBean = new OdataBean();
	public WeakHandler<Context> weakHandler;


	public Where where;
	/**
	 * Holds rows of every kind. The row classes added in refreshList are AuthorBean subtypes, as
	 * list.add requires.
	 */
	public List<AuthorBean> list = new ArrayList<>();

	public Handler mHandler = new SearchHandler(ZhSearchActivity.this);

	/**
	 * Indexed by selectIndex and passed to where.setDbFrom in initHotContent.
	 */
	public String[] dbNames= {"指南","病例报告","",""};

  public List<String> keywords;
  public Content content = new Content();
  public Site site=new Site();

  @Override
  public int getLayout() {
    return R.layout.zh_activity_search;
  }

  @Override
  public void initView() {

		// getObject() supplies the Context for the layout manager and the adapter below.
		weakHandler = new WeakHandler<>(mContext);
		odataBean.start = 0;
		odataBean.length = 10;
		where = odataBean.getWhere();


		tv_guide = (TextView) findViewById(R.id.tv_guide);
		tv_case = (TextView) findViewById(R.id.tv_case);
		tv_alldb = (TextView) findViewById(R.id.tv_alldb);
		tv_site = (TextView) findViewById(R.id.tv_site);

		arr = new TextView[]{tv_guide, tv_case, tv_alldb, tv_site};

		zh_search_edit_view = (Zh_Search_Edit_View) findViewById(R.id.et_view);
		// Both editors receive the same Where instance, so terms typed in either one end up in
		// odataBean.
		zh_search_edit_view.setWhere(where);
		zh_search_edit_view.setmHandler(mHandler);


		zh_search_edit_site_view = (Zh_Search_Edit_Site_View) findViewById(R.id.et_site_view);
		zh_search_edit_site_view.setWhere(where);
		zh_search_edit_site_view.setmHandler(mHandler);

		tv_advance.setOnClickListener(new AdvancedSearchClickListener(this));

		findViewById(R.id.advance).setOnClickListener(new AdvancedSearchOpenListener(this));


		for (int i = 0; i < arr.length; i++) {
			arr[i].setTag(i);
			arr[i].setOnClickListener(new SearchTabClickListener(this));
		}


		listview = (RecyclerView) findViewById(R.id.listview);
		// Six spans per row. SearchSpanSizeLookup decides how wide each row type is.
		GridLayoutManager manager = new GridLayoutManager(weakHandler.getObject(), 6, RecyclerView.VERTICAL, false);
		manager.setSpanSizeLookup(new SearchSpanSizeLookup(this));
		listview.setLayoutManager(manager);

		// The adapter receives this same list object; refreshList clears and refills it, then
		// passes it again.
		adapter = new HistoryAdapter(null, weakHandler.getObject(), list);
		adapter.setOnClickItemListener(new SearchItemClickListener(this));
		listview.setAdapter(adapter);

		// Runs before loadHotWords while keywords is still null, so the first build shows only the
		// headers, the stored history and the clear row.
		initHotContent();

		loadHotWords();
	}




  public final void loadHotWords() {
    // The response goes to SearchHistoryLoadListener, which is bound to this activity.
    DramelorSDK.getDramelorApiInstance().getHotWords(new SearchHistoryLoadListener(this));
  }


  // 打开结果页
  public final void openResultPage() {
    Intent intent = new Intent();
    // Tab 3 goes to the site list with no DbFrom. Tabs 0 to 2 send
    // DbFrom.getList().get(selectIndex), so that list needs at least selectIndex + 1 entries.
    if (selectIndex == 3) {
      intent.setClass(mContext, ZhSiteListActivity.class);
    } else {
      intent.setClass(mContext, ZhSearchGuideCaseJournalActivity.class);
      intent.putExtra("intent_dbfrom", (Serializable) DbFrom.getList().get(selectIndex));
    }
    intent.putExtra("intent_odata", odataBean);
    mContext.startActivity(intent);
  }

  /**
   * Row order for tabs 0 to 2: hot-search header, one keyword row per keyword (given its index),
   * history header, all stored history, clear row. Tab 3 skips the first two parts. For example, 3
   * keywords and 2 history entries give 8 rows on tab 0 and 4 on tab 3.
   */
  public final void refreshList() {
    list.clear();
    if (selectIndex != 3) {
      list.add(new HotSearchItem(this));
      if (keywords != null && keywords.size() > 0) {
        for (int i = 0; i < keywords.size(); i++) {
          list.add(new HistoryKeywordItem(this, i));
        }
      }
    }

    list.add(new SearchHistoryItem(this));
    list.addAll(DaoHolder.getHistoryDao().queryAll());

    list.add(new ClearSearchHistoryItem(this));
    adapter.setList(list);
  }


  // 设置顶部高亮
  public final void initHotContent() {
    where.setDbFrom(dbNames[selectIndex]);

    // Tab 3 searches sites, so it takes its db name and fields from site and shows the site
    // editor; every other tab uses content.
    if (selectIndex == 3) {
      odataBean.type = site.getDbname();
      odataBean.fields = site.getFiled();
      zh_search_edit_view.setVisibility(View.GONE);
      zh_search_edit_site_view.setVisibility(View.VISIBLE);
    } else {
      odataBean.type = content.getDbname();
      odataBean.fields = content.getFiled();
      zh_search_edit_view.setVisibility(View.VISIBLE);
      zh_search_edit_site_view.setVisibility(View.GONE);
    }

    // Rebuilt before the tab styling, so switching tabs also adds or removes the hot-word rows.
    refreshList();

    Drawable drawable = getResources().getDrawable(R.drawable.zh_advancesearch_zhishiqi);
    // setCompoundDrawables needs bounds set first, otherwise the indicator is not drawn.
    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
    for (int i = 0; i < arr.length; i++) {
      if (selectIndex == i) {
        arr[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, bigsize);
        arr[i].setTextColor(Color.parseColor(selectedTextColor));
        arr[i].setCompoundDrawables(null, null, null, drawable);
        arr[i].setCompoundDrawablePadding(10);
      } else {
        arr[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, smallsize);
        arr[i].setTextColor(Color.parseColor(unselectedTextColor));
        arr[i].setCompoundDrawables(null, null, null, null);
      }
    }
  }

  @Override
  public void initData() {
  }

  /** Shows the hot words and history again. */
  public static void refreshHotContent(ZhSearchActivity activity) {
    activity.initHotContent();
  }

  public static int getSelectIndex(ZhSearchActivity activity) {
    return activity.selectIndex;
  }

  /**
   * Only stores the index. refreshHotContent must follow for the Where, odataBean, rows and tab
   * styling to match it.
   */
  public static void setSelectIndex(ZhSearchActivity activity, int index) {
    activity.selectIndex = index;
  }

  public static void refreshList(ZhSearchActivity activity) {
    activity.refreshList();
  }

  /**
   * Sends the current odataBean, so the tab and editors should be settled first.
   */
  public static void openResultPage(ZhSearchActivity activity) {
    activity.openResultPage();
  }
}
