/*
 * Search result screen that reads an OdataBean and a switch type from its arguments, builds the
 * search bar, filter view, switch and result list, and starts the first search through
 * ListPresenter. Results come back through showList, showError and showNoMore, which update the
 * "found N" header and the list state. Widgets send reload requests to the shared mHandler (a
 * SearchHandler), and listener classes get this fragment to load subjects, refresh and page. Use
 * newInstance so the arguments read in onCreate are present.
 */
package com.dramelor.sdk.fragment;

import common.util.ToastUtil;
import app.adapter.BuyContentAdapter;
import app.ui.listener.HideIdsProvider;
import app.ui.listener.NoRememberCriteria;
import app.ui.listener.XuekeRememberCriteria;
import app.ui.listener.SearchHandler;
import app.ui.listener.LoadDownloadListsTask;
import app.ui.listener.AppCheckListener;
import app.ui.listener.RefreshListener;
import app.ui.listener.LoadMoreListener;
import app.ui.listener.SubjectLoadListener;
import app.mvp.ListModel;
import app.mvp.ListPresenter;
import app.mvp.ListView2;
import app.util.ContentUtils;
import app.sdk.impl.SdkApiImpl;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.dramelor.sdk.R;
import com.dramelor.sdk.entry.Buy_Subject_Data;
import com.dramelor.sdk.entry.Content;
import com.dramelor.sdk.http.cnki.OdataBean;
import com.dramelor.sdk.view.SwitchButton.SwitchButton;
import com.dramelor.sdk.view.ZhRecyclerView;
import com.dramelor.sdk.view.Zh_Search_Edit_View;
import com.dramelor.sdk.view.Zh_subject_Seies_Time_View;

import java.util.ArrayList;
import java.util.List;

public class ZhSearchFragment extends MvpFragment<ListModel, ListView2, ListPresenter<Content>> implements ListView2<Content> {
    /**
     * Shared by the search bar and the filter view; cleared in onDestroyView so no queued reload
     * touches a destroyed view.
     */
    public Handler mHandler = new SearchHandler(this);
    public BuyContentAdapter contentAdapter;
    public ZhRecyclerView zhRecyclerView;
    public TextView total_num, tv_msg;
    public SwitchButton switchButton;
    public OdataBean odataBean;
    public Zh_Search_Edit_View zh_search_edit_view;
    /**
     * Read from the "swith" argument: 0 shows the search bar with the bean's where clause, 1 hides
     * it. Other values configure neither.
     */
    public int switchType;
    public Zh_subject_Seies_Time_View seriesTimeView;
    public List<Buy_Subject_Data> subjects;
    /**
     * Contents already liked; showList compares its entries by content id against each incoming
     * page.
     */
    public List<Content> likedContents;

    /**
     * Static accessor so listener classes can read the fragment's query bean.
     */
    public static OdataBean getOdataBean(ZhSearchFragment fragment) {
        return fragment.odataBean;
    }

    public static ZhSearchFragment newInstance(OdataBean odataBean) {

        Bundle args = new Bundle();
        args.putSerializable("intent_odata", odataBean);
        ZhSearchFragment fragment = new ZhSearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Message 0 asks SearchHandler to reload; it is dropped if sent after onDestroyView.
     */
    public void postReload() {
        this.mHandler.sendEmptyMessage(0);
    }

    /**
     * SubjectLoadListener receives the subject list for this fragment.
     */
    public void getSubject() {
        SdkApiImpl.getInstance().getBuyAllSubject(new SubjectLoadListener(this));
    }

    /**
     * Only takes effect once onCreateView has assigned zh_search_edit_view and seriesTimeView, so
     * it is called near the end of that method.
     */
    public final void setupSearchViews() {
        if (switchType == 1) {
            this.zh_search_edit_view.setVisibility(View.GONE);
            this.seriesTimeView.setGetViewIds(new HideIdsProvider(this));
            seriesTimeView.setIsRememberLastSearchCriteria(new NoRememberCriteria(this));
        } else if (switchType == 0) {
            seriesTimeView.setIsRememberLastSearchCriteria(new XuekeRememberCriteria(this));
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        // The presenter is set before super.onCreate so MvpFragment finds it non-null and attaches
        // this view.
        setPresenter(new ListPresenter<Content>());
        super.onCreate(savedInstanceState);
        odataBean = (OdataBean) getArguments().getSerializable("intent_odata");
        // Fragments made by the one-argument newInstance have no "swith" key, so they fall back to
        // 0.
        switchType = getArguments().getInt("swith", 0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The superclass call is kept for its presenter attach; its returned view is ignored in
        // favour of the inflated layout.
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.zh_fragment_search, container, false);
        zh_search_edit_view = view.findViewById(R.id.searchview);
        if (switchType == 0) {
            zh_search_edit_view.setWhere(odataBean.getWhere());
            zh_search_edit_view.setmHandler(mHandler);
        }

        // Starts LoadDownloadListsTask in the background while the rest of the view is wired up.
        ContentUtils.runAsync(new LoadDownloadListsTask(this));
        seriesTimeView = view.findViewById(R.id.zh_sub_se_time);
        seriesTimeView.setmHandler(mHandler);
        seriesTimeView.setOdataBean(odataBean);
        switchButton = view.findViewById(R.id.switchbutton);
        switchButton.setOnCheckedChangeListener(new AppCheckListener(this));
        zhRecyclerView = view.findViewById(R.id.listview);
        zhRecyclerView.getSwipeToLoadLayout().setOnRefreshListener(new RefreshListener(this));
        zhRecyclerView.getSwipeToLoadLayout().setOnLoadMoreListener(new LoadMoreListener(this));
        zhRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        contentAdapter = new BuyContentAdapter(mContext, new ArrayList<>());
        // The filter view and the list share one adapter instance.
        seriesTimeView.setZhContentListAdapter(contentAdapter);
        zhRecyclerView.setAdapter(contentAdapter);
        zhRecyclerView.showLoadingView();
        total_num = view.findViewById(R.id.total_num);//共找到多少条
        // Shows "0" until the first search answers.
        showTotalNum(0);
        tv_msg = view.findViewById(R.id.tv_msg);
        SpannableString spannableString = new SpannableString(tv_msg.getText());
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#FF8401"));
        // Colors the message from its third character to the end, leaving the first two characters
        // in the default color.
        spannableString.setSpan(colorSpan, 2, tv_msg.getText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_msg.setText(spannableString);
        Content data = new Content();
        setupSearchViews();
        // An empty Content is passed with the bean for the first search; results come back through
        // showList or showError.
        getPresenter().search(odataBean, data);
        getSubject();
        return view;
    }

    public final void showTotalNum(int total) {
        total_num.setText("");
        // For total 25 the text is 找到25条, five characters long.
        String msg = "找到" + total + "条";
        SpannableString spannableString1 = new SpannableString(msg);
        ForegroundColorSpan colorSpan1 = new ForegroundColorSpan(Color.parseColor("#FF8401"));
        // The span runs from index 2 to length minus 1, which covers only the digits; for 找到25条
        // that is indices 2 to 4, i.e. "25".
        spannableString1.setSpan(colorSpan1, 2, msg.length() - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        total_num.setText(spannableString1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after super.onDestroyView, so the presenter has already been detached.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Same as the other factory, but also stores switchType under "swith".
     */
    public static ZhSearchFragment newInstance(OdataBean odataBean, int switchType) {
        Bundle args = new Bundle();
        args.putSerializable("intent_odata", odataBean);
        args.putInt("swith", switchType);
        ZhSearchFragment fragment = new ZhSearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void showError() {
        zhRecyclerView.showEmptyView();
        showTotalNum(0);
    }

    @Override
    public void showList(List<Content> datas, int total) {
        showTotalNum(total);
        // With 10 or more items only the last 10 are checked, as the newest page sits at the end;
        // for 25 items subList(15, 25) covers indices 15 to 24.
        if (datas.size() >= 10) {
            List<Content> tmp = datas.subList(datas.size() - 10, datas.size());
            for (Content content : tmp) {
                for (Content liked : likedContents) {
                    if (content.getContent_id().equals(liked.getContent_id())) {
                        content.setIsZan(1);
                    }
                }
            }
        } else {
            //小于10,就全部过滤
            for (Content content : likedContents) {
                // Each match sets isZan to 1; entries that don't match keep whatever flag they
                // already had.
                for (Content content1 : datas) {
                    if (content.getContent_id().equals(content1.getContent_id())) {
                        content1.setIsZan(1);
                    }
                }
            }
        }
        // The adapter gets the full list, not only the checked tail.
        contentAdapter.setList(datas);
        if (datas.size() > 0) {
            zhRecyclerView.showListView();
        } else {
            zhRecyclerView.showEmptyView();
        }
    }


    @Override
    public void showNoMore() {
        // Shows the no-data toast, then stops both swipe indicators so the gesture does not spin
        // forever.
        ToastUtil.showToast(mContext, mContext.getString(R.string.zh_nodata));
        stopLoading();
    }

    //停止刷新.
    public void stopLoading() {
        // Clears both flags because either a refresh or a load-more may have triggered the call.
        zhRecyclerView.getSwipeToLoadLayout().setLoadingMore(false);
        zhRecyclerView.getSwipeToLoadLayout().setRefreshing(false);
    }
}
