/*
 * Shows a paged, searchable list of STUDY history records, with pull-to-refresh, load-more,
 * long-press delete, tap-to-open routing and exposure and click tracking. lazyLoad, a keyword
 * change from the activity-scoped view model, a refresh or a load-more sends a list request
 * through CollectionHistoryBusiness. Each answer comes back to onSuccess or onError, which branch
 * on statsCode: 2 for the list, 4 for a delete and 5 for a favorite. mDataList is the shared
 * state: a page-1 answer replaces it, later pages append to it and a delete removes a row, and
 * every adapter update gets a fresh copy of it. onCreateView must run before lazyLoad or
 * onVisibilityChanged, because it creates the views, mBusiness and viewModel that those calls use.
 */
package com.taobao.selvodor.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.briretec.aichat.manager.DoctorInfoCacheManager;
import com.briretec.client.view.recyclerview.AHBaseViewHolder;
import com.briretec.client.view.recyclerview.AHLoadMoreRecyclerView;
import com.briretec.client.view.recyclerview.adapter.AHBaseAdapter;
import com.briretec.client.view.recyclerview.layoutmanger.AHLinearLayoutManager;
import com.briretec.llm.assistant.component.ActionBubblePopupWindow;
import com.briretec.llm.assistant.component.AhEmptyView;
import com.briretec.llm.assistant.main.R;
import com.briretec.llm.assistant.main.network.model.ArticleType;
import com.briretec.llm.assistant.main.network.model.KeywordInfo;
import com.briretec.llm.assistant.main.search.ItemViewTag;
import com.briretec.llm.assistant.main.utils.RecyclerViewExposureTracker;
import com.briretec.llm.assistant.main.utils.RouterUtilsKt;
import com.briretec.llm.assistant.main.utils.TrackUtilsKt;
import com.briretec.llm.assistant.main.utils.UrlUtilsKt;
import com.briretec.llm.assistant.main.utils.ViewUtilsKt;
import com.briretec.llm.assistant.main.views.SureCenterInquireDialog;
import com.briretec.llm.assistant.mvvm.BaseLazyFragment;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.taobao.selvodor.activity.HistoryRecordActivity;
import com.taobao.selvodor.activity.HistoryViewModel;
import com.taobao.selvodor.adapter.HistoryStudyAdapter;
import com.taobao.selvodor.business.CollectionHistoryBusiness;
import com.taobao.selvodor.business.out.CollectionHistoryItemData;
import com.taobao.selvodor.business.out.CollectionHistoryOutData;
import com.taobao.selvodor.utils.BuriedPointMapUtil;
import com.taobao.selvodor.utils.MessageUtils;
import com.taobao.selvodor.view.AhAIcClassicsHeader;
import com.taobao.ecoupon.network.IRemoteBusinessRequestListener;
import com.taobao.ecoupon.network.business.RemoteBusiness;
import com.uc.common.util.text.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import mtopsdk.mtop.domain.MtopResponse;

/**
 * Registers itself as the business listener, so every request made through mBusiness answers in
 * onSuccess or onError below.
 */
public class HistoryStudyFragment extends BaseLazyFragment
        implements AHBaseAdapter.OnItemLongClickListener, IRemoteBusinessRequestListener {
    private static final String TAG = "HistoryStudyFragment";

    private View mContentView;
    private AHLoadMoreRecyclerView recyclerview;
    private SmartRefreshLayout refreshLayout;
    private AhEmptyView emptyView;
    private HistoryStudyAdapter mListAdapter;
    private RemoteBusiness mRemote;
    private CollectionHistoryBusiness mBusiness;
    /**
     * Backing list whose indexes match adapter positions; the exposure tracker, item clicks and
     * deletes all index into it by position.
     */
    private List<CollectionHistoryItemData> mDataList = new ArrayList<>();
    /**
     * Next page to request; 1 means the answer replaces the list, and it only advances after a
     * successful list answer.
     */
    private int pageNum = 1;
    /**
     * A returned page shorter than this means there is nothing more to load.
     */
    private int pageSize = 20;
    private RecyclerViewExposureTracker mRecyclerViewExposureTracker;
    private ActionBubblePopupWindow historyBubble;
    /**
     * Sent with every list request and copied onto each returned item.
     */
    private String searchKeyword;
    /**
     * Remembered between sending a delete and its answer, so the statsCode 4 success knows which
     * row to drop.
     */
    private CollectionHistoryItemData pendingDeleteItem;
    /**
     * Refetches only when the keyword really changes; TextUtils.equals treats two nulls as equal,
     * so a repeated keyword, or null after null, sends nothing.
     */
    private Observer<String> observer = new Observer<String>() {
        @Override
        public void onChanged(String keyword) {
            if (!TextUtils.equals(searchKeyword, keyword)) {
                searchKeyword = keyword;
                getFirstPageWithLoading();
            }
        }
    };
    private HistoryViewModel viewModel;

    /** 第一次获取数据，带loading  */
    private void getFirstPageWithLoading() {
        // Resetting to 1 makes onSuccess clear the old rows instead of appending to them.
        pageNum = 1;
        showLoading(mContentView);
        // A request still pending is cancelled, so an answer for an earlier keyword cannot land.
        if (mRemote != null) {
            mRemote.cancelRequest();
        }
        // The handle is kept so the next refresh or keyword change can cancel this request.
        mRemote = requestList();
    }

    /**
     * Sets up the list, refresh header, adapter, exposure tracker and click handlers; it needs
     * mContentView to be inflated first.
     */
    private void iniView() {
        recyclerview = (AHLoadMoreRecyclerView)mContentView.findViewById(R.id.recyclerview);
        AHLinearLayoutManager layoutManager = new AHLinearLayoutManager(getContext(), RecyclerView.VERTICAL,false);
        recyclerview.setLayoutManager(layoutManager);
        recyclerview.setItemDecoration(null);
        recyclerview.setLoadMoreEnabled(true);
        recyclerview.setItemAnimator(null);

        recyclerview.setOnLoadListener(new AHLoadMoreRecyclerView.OnLoadListener() {
            @Override
            public void onLoadMore() {
                // Load-more does not touch pageNum, because onSuccess has already advanced it past
                // the last page received.
                mRemote = requestList();
            }
        });

        // Starts with load-more allowed until an answer shows the data has run out.
        recyclerview.noMore(false);

        // 长按条目时弹出操作气泡
        ViewUtilsKt.addLongClick(recyclerview, (view, position, downX, downY) -> showActionBubble(view, position, downX, downY));

        refreshLayout = mContentView.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new InnerOnRefreshListener());
        refreshLayout.setRefreshHeader(new AhAIcClassicsHeader(getContext()));

        mListAdapter = new HistoryStudyAdapter();
        // 设置adapter
        recyclerview.setAdapter(mListAdapter);
        mRecyclerViewExposureTracker = new RecyclerViewExposureTracker(recyclerview, new RecyclerViewExposureTracker.ExposureListener() {
            @Override
            public void onItemsExposed(List<ItemViewTag> items) {
                for (ItemViewTag exposedItem : items) {
                    Map<String, String> expoosureTrackMap = new ArrayMap<>();
                    // The exposed position indexes mDataList directly, so the list and the adapter
                    // must stay in step.
                    expoosureTrackMap.put("tab", BuriedPointMapUtil.INSTANCE.pointMap(mDataList.get(exposedItem.getPosition()).docType));
                    expoosureTrackMap.put("type", "AI");
                    expoosureTrackMap.put("docid", exposedItem.getDocId());
                    expoosureTrackMap.put("title", mDataList.get(exposedItem.getPosition()).articleTitle);
                    expoosureTrackMap.put("index", exposedItem.getPosition() + "");
                    TrackUtilsKt.trackExposure("/BrireTecMall.ali_dr.history",
                            "/BrireTecMall.ali_dr.history_title_exp", null, null, "a2jk0e.history.title.exp", expoosureTrackMap);
                }
            }
        });

        mListAdapter.setOnItemLongClickListener(this);
        mListAdapter.setOnItemClickListener(new AHBaseAdapter.OnItemClickListener<CollectionHistoryItemData>() {
            @Override
            public void onItemClick(@NonNull AHBaseViewHolder vhThis, int position, @NonNull CollectionHistoryItemData cI) {
                HashMap<String, String> attachParams = new HashMap<>();
                // The row is read from mDataList by position, not from the item passed to the
                // callback.
                CollectionHistoryItemData item = mDataList.get(position);
                // A row lacking either docType or docId cannot be opened and only shows a toast.
                if (!TextUtils.isEmpty(item.docType) && !TextUtils.isEmpty(item.docId)) {
                    // With no stored router, the fixed article route is opened with every
                    // parameter supplied here.
                    if (TextUtils.isEmpty(item.router)) {
                        attachParams.put("docId", item.docId);
                        attachParams.put("type", item.docType);
                        // 添加来源标识
                        attachParams.put("source", "his");
                        if (ArticleType.DISEASE.getValue().equals(item.docType)) {
                            attachParams.put("diseaseName", item.articleTitle);
                        }
                        // searchMsg is parsed as JSON; a model in it wins, otherwise the selected
                        // model's code is used, falling back to "JK_LLM" when that code is empty,
                        // and with no selected model no model is sent.
                        KeywordInfo keyword = JSON.parseObject(item.searchMsg, KeywordInfo.class);
                        if (keyword != null && StringUtil.isNotEmpty(keyword.getModel())) {
                            attachParams.put("model", keyword.getModel());
                        }else {
                            if (DoctorInfoCacheManager.getInstance().getSelectModel() != null) {
                                attachParams.put("model", !TextUtils.isEmpty(DoctorInfoCacheManager.getInstance().getSelectModel().getCode()) ?
                                        DoctorInfoCacheManager.getInstance().getSelectModel().getCode() : "JK_LLM");
                            }
                        }
                        RouterUtilsKt.open("/article/read", getActivity(), attachParams);
                    }else {
                        //补充下source参数、docId参数、type参数
                        //只补充路由中尚未携带的参数
                        if (!UrlUtilsKt.hasParams(item.router, "source")){
                            attachParams.put("source", "his");
                        }
                        if (!UrlUtilsKt.hasParams(item.router, "docId")){
                            attachParams.put("docId", item.docId);
                        }
                        if (!UrlUtilsKt.hasParams(item.router, "type")){
                            attachParams.put("type", item.docType);
                        }
                        if (ArticleType.DISEASE.getValue().equals(item.docType)){
                            if (!UrlUtilsKt.hasParams(item.router, "diseaseName")){
                                attachParams.put("diseaseName", item.articleTitle);
                            }
                        }
                        // The same model choice as the plain route, except that nothing is added
                        // if the router already carries a model.
                        KeywordInfo keyword = JSON.parseObject(item.searchMsg, KeywordInfo.class);
                        if (keyword != null && StringUtil.isNotEmpty(keyword.getModel())) {
                            if (!UrlUtilsKt.hasParams(item.router, "model")){
                                attachParams.put("model", keyword.getModel());
                            }
                        }else {
                            if (DoctorInfoCacheManager.getInstance().getSelectModel() != null && !UrlUtilsKt.hasParams(item.router, "model")) {
                                attachParams.put("model", !TextUtils.isEmpty(DoctorInfoCacheManager.getInstance().getSelectModel().getCode()) ?
                                        DoctorInfoCacheManager.getInstance().getSelectModel().getCode() : "JK_LLM");
                            }
                        }

                        RouterUtilsKt.open(item.router, getActivity(), attachParams);
                    }
                    Map<String, String> expoosureTrackMap = new ArrayMap<>();
                    // The click event takes its tab from historyType, while the exposure event
                    // takes it from docType.
                    expoosureTrackMap.put("tab", BuriedPointMapUtil.INSTANCE.pointMap(item.historyType));
                    expoosureTrackMap.put("type", "AI");
                    expoosureTrackMap.put("docid", item.docId);
                    expoosureTrackMap.put("title", item.articleTitle);
                    expoosureTrackMap.put("index",position+"");
                    TrackUtilsKt.trackClicked("/BrireTecMall.ali_dr.history",
                            "/BrireTecMall.ali_dr.history_title_clk", null, null, "a2jk0e.history.title.clk", expoosureTrackMap);
                } else {
                    Toast.makeText(HistoryStudyFragment.this.getContext(), "暂不支持该类型", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The list starts with no empty or error view until the first answer arrives.
        hideAllExceptionView();
    }

    /**
     * Opens a confirm dialog; only its confirm action deletes, using the position captured at
     * long-press time.
     */
    private Unit confirmDeleteItem(Integer position) {
        String focusName = "删除选中的1条记录？";
        SureCenterInquireDialog dialog = new SureCenterInquireDialog(getChildFragmentManager(), focusName, "删除后记录无法恢复", "删除", new Function0<Unit>() {
            @Override
            public Unit invoke() {
                return deleteHistoryItem(position);
            }
        });
        dialog.show();
        return null;
    }

    private Unit deleteHistoryItem(Integer position) {
        // The position is resolved against mDataList when the user confirms, not when the
        // long-press happened.
        CollectionHistoryItemData item = mDataList.get(position);
        ArrayList<Long> ids = new ArrayList<>();
        // Set before the request goes out, so the success handler can match the row by id.
        pendingDeleteItem = item;
        ids.add(item.id);
        showLoading(mContentView);
        // Its answer arrives in onSuccess or onError with statsCode 4.
        mBusiness.deleteHistory(ids);
        TrackUtilsKt.trackClicked("/BrireTecMall.ali_dr.history",
                "/BrireTecMall.ali_dr.history_delete_clk", null, null, "a2jk0e.history.delete.clk", new HashMap<>());
        return null;
    }

    private Unit showActionBubble(View view, Integer position, Integer downX, Integer downY) {
        // Any earlier bubble is closed, so at most one is on screen.
        if (historyBubble != null) {
            historyBubble.dismiss();
        }
        historyBubble = new ActionBubblePopupWindow(requireContext());
        historyBubble.setRenameVisible(false);
        historyBubble.setDeleteClickListener(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                return confirmDeleteItem(position);
            }
        });
        // Anchored to the pressed view at the touch x position, with a vertical offset of minus 10
        // dp.
        historyBubble.showAbove(view, downX, -ViewUtilsKt.dp2px(10), false, null);
        return null;
    }

    private void startExposureTracking() {
        // Called only after the first page has been committed to the adapter, so exposures refer
        // to real rows.
        mRecyclerViewExposureTracker.start();
    }

    @Override
    public void lazyLoad() {
        // The starting keyword comes from the host activity only when the host is a
        // HistoryRecordActivity; otherwise the current value is kept.
        if (requireActivity() instanceof HistoryRecordActivity) {
            searchKeyword = ((HistoryRecordActivity) requireActivity()).getSearchKeyword();
        }
        getFirstPageWithLoading();
    }

    private void requestData() {
        // Unlike getFirstPageWithLoading, it keeps no handle, so this request cannot be cancelled
        // later.
        showLoading(mContentView);
        requestList();
    }

    private RemoteBusiness requestList() {
        // Always asks for the STUDY record type, using the current page, page size and keyword.
        return mBusiness.getHistoryList("STUDY", pageNum, pageSize, searchKeyword);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view, its listeners and mBusiness are created once and reused each time the
        // fragment's view is rebuilt.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.ah_aic_fragment_collection_search_layout, container, false);
            emptyView = new AhEmptyView((ViewGroup) mContentView);
            setEmptyView(emptyView);
            iniView();
            if (mBusiness == null) {
                mBusiness = new CollectionHistoryBusiness();
                mBusiness.setRemoteBusinessRequestListener(this);
            }
        }else {
            ViewGroup parent = (ViewGroup) mContentView.getParent();
            // 复用已创建的视图前，先从原父布局中移除
            if (parent != null){
                parent.removeView(mContentView);
            }
        }
        // Scoped to the activity, so anything that writes to the same activity's HistoryViewModel
        // drives this list's keyword.
        this.viewModel = new ViewModelProvider(requireActivity()).get(HistoryViewModel.class);
        return mContentView;
    }

    @Override
    public void onError(RemoteBusiness remoteBusiness, Object o, int statsCode, MtopResponse response) {
        // Loading, load-more and refresh indicators are cleared for every failure, whatever
        // request it was for.
        dismissLoading();
        hideAllExceptionView();
        recyclerview.loadMoreComplete();
        refreshLayout.finishRefresh();
        if (statsCode == 2){
            // A failure with nothing on screen yet shows the empty view; once rows exist, only the
            // load-more footer shows an error.
            if (pageNum == 1 && mDataList.size() == 0) {
                if (ErrorNetCheck(response)) {
                    // If the message is blank, the server-busy string is used instead.
                    String message = TextUtils.isEmpty(response.getRetMsg()) ?
                            getString(R.string.ah_aic_error_server_busy) : response.getRetMsg();
                    showEmptyView(message);
                } else {
                    showEmptyView(response.getRetMsg());
                }
                // Tells the listener, if one is set, that the list is empty.
                if (getMEmptyStateListener() != null) {
                    getMEmptyStateListener().onEmpty(true);
                }
            }else {
                recyclerview.loadMoreError();
            }
        }else if (statsCode == 4){
            MessageUtils.showToast("删除失败");
        }else if (statsCode == 5){
            MessageUtils.showToast("收藏失败");
        }
    }

    @Override
    public boolean onItemLongClick(@NonNull AHBaseViewHolder ahBaseViewHolder, int i, @NonNull Object o) {
        // Returns false, so adapter long-presses fall through; the delete bubble is opened by the
        // recyclerview long-click hook set up in iniView.
        return false;
    }

    @Override
    public void onSuccess(RemoteBusiness remoteBusiness, Object o, int statsCode, Object result) {
        dismissLoading();
        hideAllExceptionView();
        recyclerview.loadMoreComplete();
        refreshLayout.finishRefresh();
        if (statsCode == 2){
            CollectionHistoryOutData outData = (CollectionHistoryOutData)result;
            // A page-1 answer replaces the list instead of extending it.
            if (pageNum == 1) {
                mDataList.clear();
            }
            if (outData.resultList != null) {
                for (CollectionHistoryItemData item : outData.resultList) {
                    // Each row carries the keyword it was fetched with.
                    item.keyword = searchKeyword;
                }
                mDataList.addAll(outData.resultList);
            }
            // With pageSize 20 and 7 rows returned, noMore gets true if the list now has rows, and
            // false if it is still empty.
            if (outData.resultList == null || outData.resultList.size() < pageSize) {
                recyclerview.noMore(!mDataList.isEmpty());
            } else {
                recyclerview.noMore(false);
            }
            // Only a first page decides the empty state; later pages never trigger it.
            if (pageNum == 1) {
                if (mDataList.isEmpty()) {
                    showEmptyView("这里暂时什么都没有哦");
                    if (getMEmptyStateListener() != null) {
                        getMEmptyStateListener().onEmpty(true);
                    }
                }else {
                    if (getMEmptyStateListener() != null) {
                        getMEmptyStateListener().onEmpty(false);
                    }
                }
            }
            if (pageNum == 1) {
                // A copy is submitted so the adapter never shares mDataList; exposure tracking
                // starts after the first page is committed.
                mListAdapter.submitList(new ArrayList<>(mDataList), () -> startExposureTracking());
            }else {
                mListAdapter.submitList(new ArrayList<>(mDataList));
            }

            // After page 1 succeeds, pageNum becomes 2, so the next load-more asks for page 2.
            pageNum++;
        }else if (statsCode == 4){
            int removeIndex = -1;
            // Scans from the end for the row with the pending item's id, compared with ==, and
            // removes only the first match found.
            for (int i = mDataList.size()-1; i >= 0; i--){
                if (mDataList.get(i).id == pendingDeleteItem.id){
                    mDataList.remove(i);
                    removeIndex = i;
                    break;
                }
            }
            // The adapter is updated only if a row was actually removed.
            if (removeIndex >= 0) {
                mListAdapter.submitList(new ArrayList<>(mDataList));
            }
            // Deleting the last row switches to the empty state.
            if (mDataList.isEmpty()) {
                showEmptyView("这里暂时什么都没有哦");
                if (getMEmptyStateListener() != null) {
                    getMEmptyStateListener().onEmpty(true);
                }
            }
            MessageUtils.showToast("删除成功");
            // Cleared so a later delete starts fresh.
            pendingDeleteItem = null;
        }else if (statsCode == 5){
            MessageUtils.showToast("收藏成功!");
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // The keyword is observed only while the fragment is visible; when it becomes visible
        // again, LiveData sends the latest value and the observer refetches if it differs.
        if (visible) {
            viewModel.searchKeyword.observe(getViewLifecycleOwner(), observer);
        } else {
            viewModel.searchKeyword.removeObserver(observer);
        }
    }

    @Override
    public void showEmptyView(String msg) {
        // The message is also set on this fragment's own AhEmptyView.
        super.showEmptyView(msg);
        emptyView.setMessageText(msg);
    }

    public class InnerOnRefreshListener implements OnRefreshListener {
        /**
         * The private constructor means only this fragment creates the listener.
         */
        private InnerOnRefreshListener() {}

        @Override
        public void onRefresh(@NonNull RefreshLayout refreshLayout) {
            // A refresh always restarts from the first page.
            pageNum = 1;
            // Cancels the previous refresh or load-more request so an older reply cannot land
            // after the new one.
            if (mRemote != null) {
                mRemote.cancelRequest();
            }
            // Skips the request if the business object has not been created yet.
            if (mBusiness != null) {
                mRemote = requestList();
            }
        }
    }
}
