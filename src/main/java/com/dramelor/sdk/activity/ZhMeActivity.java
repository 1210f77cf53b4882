/*
 * Hosts three switchable lists (guides, saved content, followed sites) in one screen. Each list
 * has a TabHolder whose fragment and adapter are created the first time showTab opens that tab.
 * The shared selectIndex decides which holder, loader and highlight showTab, loadTabData,
 * updateEditMode and initHotContent act on, so callers must set it before calling them. The edit
 * flag is stored on the activity, and static helpers let callbacks read or change it. An Event of
 * type 10 is stamped when the view is built and sent, with its end time, when the activity is
 * destroyed.
 */
package com.dramelor.sdk.activity;

import app.adapter.ContentAdapter;
import app.adapter.SelectableAdapter;
import app.adapter.SiteAdapter;
import app.http.StatisticsReporter;
import app.reader.callbacks.DownloadListLoader;
import app.reader.callbacks.MeCancelSelectListener;
import app.reader.callbacks.MeLoadGuideRunnable;
import app.reader.callbacks.MeAdvancedSearchClickListener;
import app.reader.callbacks.MeSearchGuideClickListener;
import app.reader.callbacks.MeSelectAllToggleListener;
import app.reader.callbacks.MeSelectCancelListener;
import app.reader.callbacks.MeSiteListClickListener;
import app.reader.callbacks.MeTab0ClickListener;
import app.reader.callbacks.MeTab1ClickListener;
import app.reader.callbacks.MeTab2ClickListener;
import app.reader.callbacks.MeToggleEditListener;
import app.reader.callbacks.SiteListLoader;
import app.util.ContentUtils;

import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.dramelor.sdk.R;
import com.dramelor.sdk.entry.Event;
import com.dramelor.sdk.fragment.Zh_MeFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 我的  指南 内容 杂志
 *
 * */
public class ZhMeActivity extends ZhBaseActvity {



  public TextView tv_guide;
	public TextView tv_content;
	public TextView tv_site;
	public View delect; //删除
	public View select_all; //全选 select_all

	/**
	 * Holder order matches the tab index: 0 guide, 1 content, 2 site. showTab and updateEditMode
	 * look holders up by that index.
	 */
	public List<TabHolder> list = new ArrayList<>();
	public FrameLayout bt_view;

	/**
	 * Read and written through the static helpers; updateEditMode copies it into the current
	 * adapter.
	 */
	public boolean isEditMode = false;
	/**
	 * Reset to false by every updateEditMode call, so entering or leaving edit mode always starts
	 * with nothing selected.
	 */
	public boolean isSelectAll = false;
	public Event event = new Event();
	/**
	 * Only the first onResume calls loadTabData; later resumes skip it and keep whatever was
	 * already loaded.
	 */
	public boolean isFirstResume = true;
	public int selectIndex=0;

	/**
	 * Per-tab state. The fragment and adapter start null and showTab fills them once. The
	 * empty-state title, message, button text, image and button listener are passed to the
	 * fragment together with the adapter through setAdapterAndBean.
	 */
	public class TabHolder {
		public TextView textView;
		public Zh_MeFragment fragment;
		public SelectableAdapter adapter;
		public String emptyTitle;
		public String emptyMessage;
		public String emptyButtonText;
		public int emptyImageRes;
		public View.OnClickListener onClickListener;
		public TabHolder(TextView textView) {
			this.textView = textView;
		}
	}

	public FragmentManager fragmentManager;
	public FragmentTransaction fragmentTransaction;

	/**
	 * Text sizes in sp. initHotContent gives the highlighted tab bigsize and the other two
	 * smallsize.
	 */
	public int bigsize=20;
	public int smallsize=16;
	@Override
	public int getLayout() {
		return R.layout.zh_activity_me;
	}

	@Override
	public void initView() {

		// The create time is set here and the end time in onDestroy, so the sent event covers the
		// activity's lifetime.
		event.setType(10);
		event.setCreateTime(new Date());

		fragmentManager = getSupportFragmentManager();

		select_all = findViewById(R.id.select_all);
		select_all.setOnClickListener(new MeSelectAllToggleListener(this));

		bt_view = (FrameLayout) findViewById(R.id.bt_view);
		delect = findViewById(R.id.delect);
		delect.setOnClickListener(new MeCancelSelectListener(this));

		tv_guide = (TextView) findViewById(R.id.tv_guide);
		tv_content = (TextView) findViewById(R.id.tv_contnet);
		tv_site = (TextView) findViewById(R.id.tv_site);

		// The holders must be in the list before showTab(selectIndex) runs, because showTab calls
		// list.get(index).
		list.add(new TabHolder(tv_guide));
		list.add(new TabHolder(tv_content));
		list.add(new TabHolder(tv_site));

		tv_guide.setOnClickListener(new MeTab0ClickListener(this));
		tv_content.setOnClickListener(new MeTab1ClickListener(this));
		tv_site.setOnClickListener(new MeTab2ClickListener(this));


		// tv_advance is inherited. Its "管理" label matches the non-edit label used by
		// updateEditMode.
		tv_advance.setText("管理");
		tv_advance.setOnClickListener(new MeToggleEditListener(this));

		showTab(selectIndex);
	}

	@Override
	public void initData() {
	}

	/**
	 * Chooses the loader by selectIndex, not by a parameter. Any value outside 0 to 2 loads
	 * nothing. ContentUtils.runAsync receives the loader, so the data is not ready when this
	 * method returns.
	 */
	public final void loadTabData() {
		if (selectIndex == 0) {
			ContentUtils.runAsync(new MeLoadGuideRunnable(this));
		} else if (selectIndex == 1) {
			ContentUtils.runAsync(new DownloadListLoader(this));
		} else if (selectIndex == 2) {
			ContentUtils.runAsync(new SiteListLoader(this));
		}
	}

	/**
	 * Uses the adapter of the current tab, so showTab(selectIndex) must already have run for that
	 * tab or this call throws a NullPointerException.
	 */
	public final void updateEditMode() {
		tv_advance.setText(isEditMode ? "完成" : "管理");
		list.get(selectIndex).adapter.setSelectionMode(isEditMode);
		isSelectAll = false;
		if (isEditMode) {
			bt_view.setVisibility(View.VISIBLE);
		} else {
			bt_view.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The end time is stamped before sending, so the reported event always carries both
		// timestamps.
		event.setEndTime(new Date());
		StatisticsReporter.send(event);
	}

	/**
	 * Does not change selectIndex, yet loadTabData reads it, so callers set selectIndex to index
	 * first. For example, showTab(2) while selectIndex is 0 would show the site fragment but start
	 * the guide loader.
	 */
	public final void showTab(int index) {
		fragmentTransaction = fragmentManager.beginTransaction();
		hideAllFragments(fragmentTransaction);

		TabHolder holder = list.get(index);

		if (holder.fragment == null) {
			holder.fragment = new Zh_MeFragment();
		}

		if (holder.adapter == null) {
			// Tabs 0 and 1 use ContentAdapter in a vertical list; tab 2 uses SiteAdapter in a
			// 3-column grid. Only the empty-state texts and the button listener differ between 0
			// and 1.
			if (index == 0) {
				holder.adapter = new ContentAdapter(mContext, new ArrayList<>());
				holder.emptyTitle = "当前无相关指南";
				holder.emptyMessage = "当前无相关指南";
				holder.emptyButtonText = "去“指南库”";
				holder.emptyImageRes = R.drawable.listview_empty1;
				holder.onClickListener = new MeSearchGuideClickListener(this);
				holder.fragment.setAdapterAndBean(holder.adapter, new LinearLayoutManager(mContext), holder);
			} else if (index == 1) {
				holder.adapter = new ContentAdapter(mContext, new ArrayList<>());
				holder.emptyTitle = "当前无相关文献";
				holder.emptyMessage = "您还没有保存过任何文献";
				holder.emptyButtonText = "去搜索";
				holder.emptyImageRes = R.drawable.listview_empty1;
				holder.onClickListener = new MeAdvancedSearchClickListener(this);
				holder.fragment.setAdapterAndBean(holder.adapter, new LinearLayoutManager(mContext), holder);
			} else if (index == 2) {
				holder.adapter = new SiteAdapter(mContext, new ArrayList<>());
				holder.emptyTitle = "当前无关注杂志";
				holder.emptyMessage = "您还没有关注过任何杂志";
				holder.emptyButtonText = "去“杂志库”";
				holder.emptyImageRes = R.drawable.listview_empty1;
				holder.onClickListener = new MeSiteListClickListener(this);
				holder.fragment.setAdapterAndBean(holder.adapter, new GridLayoutManager(mContext, 3), holder);
			}
			// Attached once, when the adapter is first created, so a tab never gets the listener
			// twice.
			holder.adapter.setSelectionChangeListener(new MeSelectCancelListener(this));
			// The fragment is added only on first creation. Later visits just hide and show it, so
			// it is never added to the container twice.
			fragmentTransaction.add(R.id.fragment, holder.fragment);
		}

		// Runs on every showTab call, including return visits, so each switch reloads the tab's
		// data.
		loadTabData();

		// Showing comes after hideAllFragments in the same transaction, so only the chosen
		// fragment is visible once it is committed.
		fragmentTransaction.show(holder.fragment);
		fragmentTransaction.commit();
	}

	public final void hideAllFragments(FragmentTransaction transaction) {
		// Tabs not yet visited have no fragment and are skipped.
		for (TabHolder holder : list) {
			if (holder.fragment != null) {
				transaction.hide(holder.fragment);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if(isFirstResume){
			loadTabData();
		}
		isFirstResume = false;
	}

	/**
	 * Highlights the tab at selectIndex with the indicator drawable and bigsize, and clears the
	 * other two. Any index other than 0 or 1 falls into the last branch and highlights the site
	 * tab.
	 */
	public final void initHotContent() {
		Drawable drawable = getResources().getDrawable(R.drawable.zh_home_indicator);
		// setCompoundDrawables uses the drawable's bounds as given, so the bounds must be set to
		// its minimum size first or nothing is drawn.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

		if (selectIndex == 0) {
			tv_guide.setCompoundDrawables(null, null, null, drawable);
			tv_guide.setCompoundDrawablePadding(10);
			tv_guide.setTextSize(TypedValue.COMPLEX_UNIT_SP, bigsize);

			tv_content.setCompoundDrawables(null, null, null, null);
			tv_content.setTextSize(TypedValue.COMPLEX_UNIT_SP, smallsize);

			tv_site.setCompoundDrawables(null, null, null, null);
			tv_site.setTextSize(TypedValue.COMPLEX_UNIT_SP, smallsize);
		} else if (selectIndex == 1) {
			tv_content.setCompoundDrawables(null, null, null, drawable);
			tv_content.setCompoundDrawablePadding(10);
			tv_content.setTextSize(TypedValue.COMPLEX_UNIT_SP, bigsize);

			tv_guide.setCompoundDrawables(null, null, null, null);
			tv_guide.setTextSize(TypedValue.COMPLEX_UNIT_SP, smallsize);

			tv_site.setCompoundDrawables(null, null, null, null);
			tv_site.setTextSize(TypedValue.COMPLEX_UNIT_SP, smallsize);
		}
		else {
			tv_site.setCompoundDrawables(null, null, null, drawable);
			tv_site.setCompoundDrawablePadding(10);
			tv_site.setTextSize(TypedValue.COMPLEX_UNIT_SP, bigsize);

			tv_guide.setCompoundDrawables(null, null, null, null);
			tv_guide.setTextSize(TypedValue.COMPLEX_UNIT_SP, smallsize);

			tv_content.setCompoundDrawables(null, null, null, null);
			tv_content.setTextSize(TypedValue.COMPLEX_UNIT_SP, smallsize);
		}

	}

	public static boolean isEditMode(ZhMeActivity activity) {
		return activity.isEditMode;
	}

	/**
	 * Only stores the flag. updateEditMode must follow to update the label, adapter and bottom
	 * bar.
	 */
	public static void setEditMode(ZhMeActivity activity, boolean editMode) {
		activity.isEditMode = editMode;
	}

	public static void showTab(ZhMeActivity activity, int index) {
		activity.showTab(index);
	}

	public static void updateEditMode(ZhMeActivity activity) {
		activity.updateEditMode();
	}

	public static void loadTabData(ZhMeActivity activity) {
		activity.loadTabData();
	}
}
