/*
 * Shows a paged list of the user's collected items or history records, filtered by a search
 * keyword, with pull-to-refresh, load-more, tap-to-open and a long-press bubble for rename and
 * delete. Requests go out through one CollectionHistoryBusiness and every answer comes back to
 * onSuccess or onError, told apart by businessId. Answers with id 1 page by pageNum, while answers
 * with id 2 page by a cursor taken from the last loaded item. mDataList is the list all handlers
 * change, and a copy of it is handed to the adapter after each change. A keyword change from the
 * shared view model, a refresh or a delete on the collection page starts again from the first
 * page.
 */
package com.taobao.selvodor.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.briretec.client.view.recyclerview.AHBaseViewHolder;
import com.briretec.client.view.recyclerview.AHLoadMoreRecyclerView;
import com.briretec.client.view.recyclerview.adapter.AHBaseAdapter;
import com.briretec.client.view.recyclerview.layoutmanger.AHLinearLayoutManager;
import com.briretec.llm.assistant.component.ActionBubblePopupWindow;
import com.briretec.llm.assistant.component.AhEmptyView;
import com.briretec.llm.assistant.main.R;
import com.briretec.llm.assistant.main.login.UserSelectHelper;
import com.briretec.llm.assistant.main.network.model.KeywordInfo;
import com.briretec.llm.assistant.main.utils.RouterUtilsKt;
import com.briretec.llm.assistant.main.utils.TrackUtilsKt;
import com.briretec.llm.assistant.main.utils.ViewUtilsKt;
import com.briretec.llm.assistant.main.views.RenameCenterDialog;
import com.briretec.llm.assistant.main.views.SureCenterInquireDialog;
import com.briretec.llm.assistant.mvvm.BaseLazyFragment;
import com.briretec.router.core.AHRouter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.taobao.selvodor.activity.HistoryRecordActivity;
import com.taobao.selvodor.activity.HistoryViewModel;
import com.taobao.selvodor.adapter.CollectionHistoryAdapter;
import com.taobao.selvodor.business.CollectionHistoryBusiness;
import com.taobao.selvodor.business.out.CollectionHistoryItemData;
import com.taobao.selvodor.business.out.CollectionHistoryOutData;
import com.taobao.selvodor.common.CollectionTypeEnum;
import com.taobao.selvodor.utils.MessageUtils;
import com.taobao.selvodor.view.AhAIcClassicsHeader;
import com.taobao.ecoupon.network.IRemoteBusinessRequestListener;
import com.taobao.ecoupon.network.business.RemoteBusiness;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import mtopsdk.mtop.domain.MtopResponse;

/**
 * As the request listener, this fragment receives the answer to every call made on mBusiness,
 * including list, delete and rename calls.
 */
public class CollectionSearchFragment extends BaseLazyFragment implements AHBaseAdapter.OnItemLongClickListener, IRemoteBusinessRequestListener {

    private View mContentView;
    private RemoteBusiness mRemote;
    private CollectionHistoryBusiness mBusiness;
    private CollectionHistoryAdapter mListAdapter;
    /**
     * Long-press positions and rename positions index this list, so it must match what the adapter
     * shows.
     */
    private List<CollectionHistoryItemData> mDataList = new ArrayList<>();
    private SmartRefreshLayout refreshLayout;
    private AHLoadMoreRecyclerView recyclerview;
    private AhEmptyView emptyView;
    private String pageType;
    /**
     * Starts at 1. It only advances after a successful answer with businessId 1.
     */
    private int pageNum = 1;
    private int pageSize = 20;
    private static final String TAG = "CollectionSearchFragment";
    private String searchType;
    private String searchKeyword;
    /**
     * Together with cursorTime, identifies the last history item loaded. Both are null before the
     * first page, and requestList reads that as a first-page request.
     */
    private Long cursorId;
    private String cursorTime;
    /**
     * Set to true on every reset, and afterwards written only from answers with businessId 2.
     */
    private boolean historyHasMore = true;
    /**
     * Holds the bubble currently on screen, so that opening a new one can dismiss it first.
     */
    private ActionBubblePopupWindow historyBubble;
    /**
     * The delete and rename answers carry no item, so the targets are kept here until the answer
     * arrives. A pendingRenamePosition of -1 means no rename is pending.
     */
    private CollectionHistoryItemData pendingDeleteItem;
    private CollectionHistoryItemData pendingRenameItem;
    private String pendingRenameName;
    private int pendingRenamePosition = -1;

    /**
     * Sets the fields at once, so they are usable before onCreate runs.
     */
    public CollectionSearchFragment(String pageType, String searchType) {
        this.pageType = pageType;
        this.searchType = searchType;
        // Kept in the arguments, which the system hands back to a fragment it recreates.
        Bundle arguments = new Bundle();
        arguments.putString("pageType", pageType);
        arguments.putString("searchType", searchType);
        setArguments(arguments);
    }

    /**
     * Clears both the page number and the cursor and re-enables the load-more footer before
     * loading. A stale cursor would otherwise make the request look like a later page. A request
     * still pending is cancelled, so an answer for an earlier keyword cannot replace this one.
     */
    private void getFirstPageWithLoading() {
        pageNum = 1;
        historyHasMore = true;
        cursorTime = null;
        cursorId = null;
        recyclerview.noMore(false);
        showLoading(mContentView);
        if (mRemote != null) {
            mRemote.cancelRequest();
        }
        // The handle is kept so that a later reset or refresh can cancel this request.
        mRemote = requestList();
    }

    /**
     * The system uses this constructor when it recreates the fragment, and onCreate then restores
     * both fields from the arguments.
     */
    public CollectionSearchFragment() {

    }
    private final Observer<String> observer = new Observer<String>() {
        @Override
        public void onChanged(String s) {
            // TextUtils.equals treats two nulls as equal. LiveData hands its current value to each
            // newly attached observer, so re-attaching with an unchanged keyword does not reload.
            if (!TextUtils.equals(CollectionSearchFragment.this.searchKeyword, s)) {
                CollectionSearchFragment.this.searchKeyword = s;
                getFirstPageWithLoading();
            }
        }
    };
    private HistoryViewModel viewModel;

    @Override
    public void lazyLoad() {
        // The keyword is only taken from the host when it is a HistoryRecordActivity. Otherwise it
        // keeps its current value.
        if (requireActivity() instanceof HistoryRecordActivity){
            searchKeyword = ((HistoryRecordActivity)requireActivity()).getSearchKeyword();
        }
        getFirstPageWithLoading();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            pageType = getArguments().getString("pageType");
            searchType = getArguments().getString("searchType");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated only once and then reused. On reuse it is detached from its old
        // parent, because a view may have only one parent.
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
            if (parent != null) {
                parent.removeView(mContentView);
            }
        }
        // The view model is scoped to the activity, so the keyword it carries is shared with the
        // host and its other fragments.
        viewModel = new ViewModelProvider(requireActivity()).get(HistoryViewModel.class);
        return mContentView;
    }

    /**
     * Only the keyword, a fixed "his" source, the session id when present and the
     * ignoreKeywordActive flag reach the QA page.
     */
    private void gotoAnswerPage(String keyword, String collectId, String messageId, String sessionId, KeywordInfo keywordInfo) {
        HashMap<String, String> parameter = new HashMap<>();
        parameter.put("keyword", keyword);
        parameter.put("source", "his");
        if(!TextUtils.isEmpty(sessionId)) {
            parameter.put("sessionId",sessionId);
        }
        parameter.put("ignoreKeywordActive","1");
        AHRouter.open(getActivity(), "/main/qa",parameter);
    }

    private void gotoSearchPage(String keyword, String type, String searchMsg, String id) {
        // When checkAndShow returns true, navigation is abandoned.
        if (UserSelectHelper.INSTANCE.checkAndShow()) {
            return;
        }
        HashMap<String, String> parameter = new HashMap<>();
        parameter.put("searchMsg", searchMsg);
        if (CollectionTypeEnum.PAGE_TYPE_COLLECTION.getType().equals(pageType)) {
            parameter.put("source", "fav");
        } else {
            parameter.put("source", "his");
        }
        parameter.put("collectId",id);
        parameter.put("keyword", keyword);
        RouterUtilsKt.open("/main/search2", getActivity(), parameter);

    }

    private void iniView() {
        recyclerview = mContentView.findViewById(R.id.recyclerview);
        AHLinearLayoutManager mLayoutManager = new AHLinearLayoutManager(getContext(), 1, false);
        recyclerview.setLayoutManager(mLayoutManager);
        recyclerview.setItemDecoration(null);
        recyclerview.setLoadMoreEnabled(true);
        recyclerview.setItemAnimator(null);
        // Load-more calls requestList without any reset, so it continues from the current pageNum
        // or cursor.
        recyclerview.setOnLoadListener(() -> requestList());
        // Long presses reach handleLongClick through this helper, which also supplies the raw
        // touch x used to place the bubble.
        ViewUtilsKt.addLongClick(recyclerview, this::handleLongClick);
        refreshLayout = (SmartRefreshLayout) mContentView.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new InnerOnRefreshListener());
        refreshLayout.setRefreshHeader(new AhAIcClassicsHeader(getContext()));
        recyclerview.noMore(false);
        mListAdapter = new CollectionHistoryAdapter();
        recyclerview.setAdapter(mListAdapter);
        mListAdapter.setOnItemLongClickListener(this);
        mListAdapter.setOnItemClickListener(new AHBaseAdapter.OnItemClickListener<CollectionHistoryItemData>() {
            @Override
            public void onItemClick(@NonNull AHBaseViewHolder viewHolder, int position, @NonNull CollectionHistoryItemData collectionHistoryItemData) {
                String keyword;
                // The keyword comes from searchMsg parsed as KeywordInfo when that yields an
                // object. Otherwise it falls back to the title, then the content, and finally an
                // empty string.
                KeywordInfo keywordInfo = JSON.parseObject(collectionHistoryItemData.searchMsg, KeywordInfo.class);
                if (keywordInfo != null) {
                    keyword = keywordInfo.getKeyword();
                } else if (!TextUtils.isEmpty(collectionHistoryItemData.articleTitle)) {
                    keyword = collectionHistoryItemData.articleTitle;
                } else if (!TextUtils.isEmpty((collectionHistoryItemData.content))) {
                    keyword = collectionHistoryItemData.content;
                } else {
                    keyword = "";
                }
                String id = collectionHistoryItemData.id + "";
                String type = collectionHistoryItemData.type;
                // Multi-turn QA items open the QA page, and every other type opens the search
                // page.
                if (CollectionTypeEnum.MULTIPLE_QUESTION_ANSWER.getType().equals(type)) {
                    gotoAnswerPage(keyword, id, collectionHistoryItemData.messageId,collectionHistoryItemData.sessionId,keywordInfo);
                } else {
                    gotoSearchPage(keyword, type,collectionHistoryItemData.searchMsg,id);
                }
            }

        });
        hideAllExceptionView();

    }

    private Unit handleLongClick(View view, Integer position, Integer rawX, Integer rawY) {
        // The position comes from the view and is checked against mDataList before use, so a stale
        // index does nothing.
        if (position >= 0 && position < mDataList.size()) {
            popDeleteDialog(mDataList.get(position), position, view, rawX);
        }
        // The Unit return exists only to fit the Kotlin function type, so null is returned.
        return null;
    }

    private Unit showRenameDialog(CollectionHistoryItemData collectionHistoryItemData, int position) {
        HashMap<String, String> params = new HashMap<>();
        // The session id goes into the tracking parameters only when it is non-empty.
        if (!TextUtils.isEmpty(collectionHistoryItemData.sessionId)) {
            params.put("session_id", collectionHistoryItemData.sessionId);
        }
        TrackUtilsKt.trackClicked("/BrireTecMall.ali_dr.history", "/BrireTecMall.ali_dr.history_rename_clk", null, null, "a2jk0e.history.rename.clk", params);

        String content;
        // The dialog is prefilled with the title when it is present, and with the content
        // otherwise.
        if (!TextUtils.isEmpty(collectionHistoryItemData.articleTitle)) {
            content = collectionHistoryItemData.articleTitle;
        } else if (!TextUtils.isEmpty(collectionHistoryItemData.content)) {
            content = collectionHistoryItemData.content;
        } else {
            content = "";
        }

        RenameCenterDialog dialog = new RenameCenterDialog(requireContext(), "重命名对话", content, getChildFragmentManager());
        dialog.setSureMethod(new Function2<String, Dialog, Unit>() {

            @Override
            public Unit invoke(String text, Dialog dialog1) {
                // The target is recorded before the request is sent, so that onSuccess with
                // businessId 6 knows which row to update. The rename itself is keyed by the
                // session id.
                pendingRenameItem = collectionHistoryItemData;
                pendingRenameName = text;
                pendingRenamePosition = position;
                mBusiness.renameQuestionAnswerHistory(collectionHistoryItemData.sessionId, text);
                return null;
            }
        });
        dialog.show();
        return null;
    }

    private Unit deleteHistoryItem(CollectionHistoryItemData collectionHistoryItemData) {
        // Kept for onSuccess, which removes the item locally on the history page.
        pendingDeleteItem = collectionHistoryItemData;
        ArrayList<Long> ids = new ArrayList<>();
        ids.add(collectionHistoryItemData.id);
        showLoading(mContentView);
        // On the collection page a one-element id list is deleted. On the history page, multi-turn
        // QA records are deleted by session id and the rest by id, and the click is tracked.
        if (CollectionTypeEnum.PAGE_TYPE_COLLECTION.getType().equals(pageType)) {
            mBusiness.deleteCollection(ids);
        } else {
            if (Objects.equals(collectionHistoryItemData.type, CollectionTypeEnum.MULTIPLE_QUESTION_ANSWER.getType())) {
                mBusiness.deleteMultipleQuestionAnswerHistory(collectionHistoryItemData.sessionId);
            } else {
                mBusiness.deleteHistory(ids);
            }
            TrackUtilsKt.trackClicked("/BrireTecMall.ali_dr.history", "/BrireTecMall.ali_dr.history_delete_clk", null, null, "a2jk0e.history.delete.clk", new HashMap<>());
        }
        return null;
    }

    private Unit confirmDeleteItem(CollectionHistoryItemData collectionHistoryItemData) {
        // QA conversations get a longer warning message than other records.
        String message = "QA".equals(searchType) ? "该对话内容将被删除无法恢复，若您之前主动分享过该对话，分享过的链接也将无法打开" : "删除后记录无法恢复";
        SureCenterInquireDialog dialog = new SureCenterInquireDialog(getChildFragmentManager(), "删除选中的1条记录？", message, "删除", new Function0() {
            @Override
            public Object invoke() {
                return deleteHistoryItem(collectionHistoryItemData);
            }
        });
        dialog.show();
        return null;
    }

    private void scrollListToTopNow() {
        RecyclerView.LayoutManager layoutManager = recyclerview.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(0, 0);
        }
    }

    private static void scrollViewToTop(View view) {
        view.scrollTo(0, 0);
    }

    /**
     * The rename action is offered only on the history page when searchType is "QA". Delete is
     * always offered, and it asks for confirmation before anything is sent.
     */
    private void popDeleteDialog(CollectionHistoryItemData collectionHistoryItemData, int position, View view, int clickRawX) {
        if (this.historyBubble != null) {
            this.historyBubble.dismiss();
        }

        this.historyBubble = new ActionBubblePopupWindow(this.requireContext());
        if (CollectionTypeEnum.PAGE_TYPE_COLLECTION.getType().equals(pageType)) {
            this.historyBubble.setRenameVisible(false);
        } else if (!"QA".equals(searchType)) {
            this.historyBubble.setRenameVisible(false);
        } else {
            this.historyBubble.setRenameVisible(true);
            this.historyBubble.setRenameClickListener(() -> showRenameDialog(collectionHistoryItemData, position));
        }
        this.historyBubble.setDeleteClickListener(new Function0() {
            @Override
            public Object invoke() {
                return confirmDeleteItem(collectionHistoryItemData);
            }
        });
        // Shown above the pressed row at the touch x, with minus 10 dp passed as the offset.
        this.historyBubble.showAbove(view, clickRawX, -ViewUtilsKt.dp2px(10), false, null);
    }

    /**
     * Travels with a history request. onSuccess and onError read it back from params when it is
     * present, so each answer is judged by the settings of its own request, not by fields that may
     * have changed since.
     */
    public static class HistoryListRequestOptions {
        /**
         * fillSize is the number of items to show. probeForMore asks for one extra item, used only
         * to learn whether another page exists. isFirstPage is fixed from the cursor at the moment
         * of the request.
         */
        final int fillSize;
        final boolean probeForMore;
        final boolean isFirstPage;

        public HistoryListRequestOptions(int fillSize, boolean probeForMore, boolean isFirstPage) {
            this.fillSize = fillSize;
            this.probeForMore = probeForMore;
            this.isFirstPage = isFirstPage;
        }
    }

    private RemoteBusiness requestList() {
        return requestList(pageSize, false);
    }

    private RemoteBusiness requestList(int fillSize, boolean probeForMore) {
        if (CollectionTypeEnum.PAGE_TYPE_COLLECTION.getType().equals(pageType)) {
            // The collection list pages by pageNum and pageSize and ignores both the keyword and
            // the fill options.
            return mBusiness.getCollectionList("QA_AND_SEARCH", pageNum, pageSize);
        } else {
            // A searchType of "QA" asks for multi-turn QA history, and anything else asks for
            // search history.
            String requestSearchType = "QA".equals(searchType) ? "MULTIPLE_QUESTION_ANSWER" : "SEARCH";
            // One extra item is requested when probing whether another page exists
            int requestSize = probeForMore ? fillSize + 1 : fillSize;
            boolean isFirstPage = TextUtils.isEmpty(cursorTime) || cursorId == null;
            // The page argument is always 1, because the cursor carries the position. For example,
            // after a page whose last item has time T and id 57, the next request sends T and 57.
            return mBusiness.getHistoryList(requestSearchType, 1, requestSize, searchKeyword, cursorTime, cursorId, new HistoryListRequestOptions(fillSize, probeForMore, isFirstPage));
        }


    }

    @Override
    public boolean onItemLongClick(@NonNull AHBaseViewHolder viewHolder, int position, @NonNull Object o) {
        // Returning false leaves long presses to the addLongClick handler.
        return false;
    }

    private void scrollHistoryListToTop() {
        View container = recyclerview;
        if (container == null) {
            return;
        }
        // Posted so the scroll runs after work already queued on the view, such as laying out the
        // newly submitted list.
        container.post(this::scrollListToTopNow);
    }

    private void scrollParentToTop() {
        if (!(requireActivity() instanceof HistoryRecordActivity)) {
            return;
        }
        // The host's outer scroll view is reset as well, so the list's top is actually on screen.
        View scrollView = requireActivity().findViewById(R.id.csl_scroll);
        if (scrollView == null) {
            return;
        }
        scrollView.post(() -> scrollViewToTop(scrollView));
    }

    public class InnerOnRefreshListener implements OnRefreshListener{
        /**
         * Performs the same reset as getFirstPageWithLoading but shows no loading view, since the
         * refresh header shows progress. finishRefresh in the callbacks stops that header.
         */
        private InnerOnRefreshListener() {}

        @Override
        public void onRefresh(@NonNull RefreshLayout refreshLayout) {
            pageNum = 1;
            historyHasMore = true;
            cursorTime = null;
            cursorId = null;
            recyclerview.noMore(false);
            if (mRemote != null) {
                mRemote.cancelRequest();
            }
            if (mBusiness != null) {
                mRemote = requestList();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // The observer is attached only while the fragment is visible. When it is shown again,
        // LiveData redelivers the current keyword, so a change made while hidden triggers one
        // reload.
        if (visible) {
            viewModel.searchKeyword.observe(getViewLifecycleOwner(), observer);
        } else {
            viewModel.searchKeyword.removeObserver(observer);
        }
    }


    @Override
    public void onError(RemoteBusiness business, Object params, int businessId, MtopResponse mtopResponse) {
        // Every answer stops the loading view, the load-more footer and the refresh header,
        // whatever its businessId.
        dismissLoading();
        hideAllExceptionView();
        recyclerview.loadMoreComplete();
        refreshLayout.finishRefresh();
        // For businessId 2 the decision comes from the request's own options. Otherwise it comes
        // from pageNum.
        boolean replaceList = pageNum == 1;
        if (businessId == 2 && params instanceof HistoryListRequestOptions) {
            replaceList = ((HistoryListRequestOptions) params).isFirstPage;
        }
        if (businessId == 1 || businessId == 2) {
            // The error replaces the screen only when the first page failed and nothing is loaded.
            // Otherwise items stay visible and only the footer shows the error.
            if (replaceList && this.mDataList.size() == 0) {
                if (this.ErrorNetCheck(mtopResponse)) {
                    // An empty server message falls back to the server-busy string.
                    final String msg = TextUtils.isEmpty(mtopResponse.getRetMsg()) ? this.getString(R.string.ah_aic_error_server_busy) : mtopResponse.getRetMsg();
                    showEmptyView(msg);
                } else {
                    showEmptyView(mtopResponse.getRetMsg());
                }
                if (getMEmptyStateListener() != null) {
                    getMEmptyStateListener().onEmpty(true);
                }
            } else {
                recyclerview.loadMoreError();
            }
        }  else if (businessId == 3 || businessId == 4) {
            MessageUtils.showToast("删除失败");
        } else if (businessId == 6) {
            String errorMsg = mtopResponse.getRetMsg();
            MessageUtils.showToast(TextUtils.isEmpty(errorMsg) ? "重命名失败" : errorMsg);
        }else if(businessId == 5)
            MessageUtils.showToast("收藏失败");
    }

    @Override
    public void onSuccess(RemoteBusiness business, Object params, int businessId, Object response) {
        dismissLoading();
        hideAllExceptionView();
        recyclerview.loadMoreComplete();
        refreshLayout.finishRefresh();
        if (businessId == 1 || businessId == 2) {
            CollectionHistoryOutData mo = (CollectionHistoryOutData) response;

            HistoryListRequestOptions requestOptions;
            // When params carry no options, it falls back to the defaults: fillSize of pageSize,
            // no probe, and first page when pageNum is 1.
            if (params instanceof HistoryListRequestOptions) {requestOptions = (HistoryListRequestOptions) params;}else{
                requestOptions = new HistoryListRequestOptions(pageSize, false, pageNum == 1);
            }
            boolean replaceList;
            if (businessId == 2) {
                replaceList = requestOptions.isFirstPage;
            }else{
                replaceList = pageNum == 1;
            }
            List<CollectionHistoryItemData> pageItems = mo.resultList;
            // With fillSize 20 and a probe, a 21-item answer is cut to 20 shown items. The 21st
            // only signals that more exist.
            if (requestOptions.probeForMore && pageItems != null && pageItems.size() > requestOptions.fillSize) {
                pageItems = new ArrayList<CollectionHistoryItemData>(pageItems.subList(0, requestOptions.fillSize));
            }

            if (replaceList) {this.mDataList.clear();}
            if (pageItems != null) {
                // History items get type filled from historyType when it is missing, and each is
                // stamped with the keyword in force when the answer arrived.
                if (businessId == 2) {
                    for(CollectionHistoryItemData item: (List<CollectionHistoryItemData>)pageItems){
                        if(item.type == null){
                            item.type = item.historyType;
                        }
                        item.keyword = searchKeyword;
                    }
                }
                    this.mDataList.addAll(pageItems);
            }

            boolean historyHasMore;
            // Without a probe, a full page counts as more: 20 of 20 gives true, 13 gives false.
            if (mo.resultList != null && mo.resultList.size() >= requestOptions.fillSize) {
                historyHasMore = true;
            } else {
                historyHasMore = false;
            }
            // With a probe, more than fillSize is required: 20 of 20 gives false, 21 gives true.
            if (businessId == 2 && requestOptions.probeForMore) {
                if (!(mo.resultList != null && mo.resultList.size() > requestOptions.fillSize)) {
                    historyHasMore = false;
                }
            }
            if (businessId == 2) {this.historyHasMore = historyHasMore;}
            if (!historyHasMore) {
                // The argument is false when the list is empty.
                this.recyclerview.noMore(!this.mDataList.isEmpty());
            }
            // The cursor comes from the last item kept after trimming. In the 21-item case the
            // cursor is item 20, so item 21 is returned first on the next page.
            if (businessId == 2 && pageItems != null && !pageItems.isEmpty()) {
                CollectionHistoryItemData lastItem = pageItems.get(pageItems.size() - 1);
                this.cursorTime = lastItem.historyTime;
                this.cursorId = lastItem.id;
            }
            // The empty-state listener is told only when the list was replaced, not after an
            // appended page.
            if (replaceList) {
                if (this.mDataList.isEmpty()) {
                    this.showEmptyView("这里暂时什么都没有哦");
                    if (this.getMEmptyStateListener() != null) {
                        this.getMEmptyStateListener().onEmpty(true);
                    }
                } else {
                    if (this.getMEmptyStateListener() != null) {
                        this.getMEmptyStateListener().onEmpty(false);
                    }
                }
            }
            // pageNum advances only after answers with businessId 1, because history paging moves
            // by cursor.
            if (businessId == 1) {
                pageNum++;
            }
            // A fresh copy is submitted each time, so later changes to mDataList do not alter the
            // list the adapter holds.
            mListAdapter.submitList(new ArrayList<CollectionHistoryItemData>(mDataList));
            if (replaceList) {
                this.scrollHistoryListToTop();
                this.scrollParentToTop();
            }
        } else {
            if (businessId == 3 || businessId == 4) {
                MessageUtils.showToast("删除成功");
                // On the history page the deleted item is removed locally, keeping the loaded
                // pages. On the collection page, or with no pending item, the first page is
                // reloaded.
                if (!CollectionTypeEnum.PAGE_TYPE_COLLECTION.getType().equals(pageType)) {
                    if (pendingDeleteItem != null) {
                        boolean removedCurrentCursor = false;
                        // Checks whether the deleted item is the last loaded one, which is the
                        // cursor.
                        if (!this.mDataList.isEmpty()) {
                            CollectionHistoryItemData lastItem = this.mDataList.get(this.mDataList.size() - 1);
                            removedCurrentCursor = lastItem.id == pendingDeleteItem.id;
                        }
                        int deletedIndex = -1;
                        // Searches from the end and removes only the first match found.
                        for (int i = mDataList.size() - 1; i >= 0; i--) {
                            if (mDataList.get(i).id == pendingDeleteItem.id) {
                                deletedIndex = i;
                                mDataList.remove(i);
                                break;
                            }
                        }
                        // The cursor moves back to the new last item, so the next page continues
                        // after it. If the list is now empty, the cursor keeps its old values.
                        if (removedCurrentCursor && !mDataList.isEmpty()) {
                            CollectionHistoryItemData lastItem = mDataList.get(mDataList.size() - 1);
                            cursorTime = lastItem.historyTime;
                            cursorId = lastItem.id;
                        }
                        if (deletedIndex >= 0) {
                            mListAdapter.submitList(new ArrayList<CollectionHistoryItemData>(mDataList));
                        }
                        if (mDataList.isEmpty()) {
                            showEmptyView("这里暂时什么都没有哦");
                            if (getMEmptyStateListener() != null) {
                                getMEmptyStateListener().onEmpty(true);
                            }
                        }
                        pendingDeleteItem = null;
                        // Returns here so the first-page reload below is skipped.
                        return;
                    }
                }
                getFirstPageWithLoading();
                pendingDeleteItem = null;
            } else if(businessId == 5)
                MessageUtils.showToast("收藏成功!");
            else if (businessId == 6) {
                MessageUtils.showToast("重命名成功");
                // Title and content both take the new name, then the row at the recorded position
                // is replaced and redrawn.
                this.pendingRenameItem.articleTitle = this.pendingRenameItem.content = this.pendingRenameName;
                this.mDataList.set(this.pendingRenamePosition, this.pendingRenameItem);
                this.mListAdapter.notifyItemChanged(this.pendingRenamePosition);
                this.pendingRenameItem = null;
                this.pendingRenameName = null;
                this.pendingRenamePosition = -1;
            }
        }
    }

    @Override
    public void showEmptyView(String message) {
        super.showEmptyView(message);
        // Also puts the message on the empty view created in onCreateView.
        emptyView.setMessageText(message);
    }

}
