/*
 * Shows a paged, pull-to-refresh list of PPT history records, filled through PptHistoryBusiness,
 * whose callbacks come back to onError and onSuccess. Those callbacks are told apart by an integer
 * request type: 1 for list pages, 2 for delete and 3 for rename. Paging is keyed by the pair
 * cursorTime and cursorId, taken from the last item received; clearing both makes the next request
 * a first page, which replaces mDataList instead of appending to it. The search keyword is read
 * from the host activity in lazyLoad, then from the shared HistoryViewModel while the fragment is
 * visible, and a changed keyword restarts from the first page. Delete and rename store the chosen
 * item in pending fields, which the matching success callback reads and then clears.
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

import com.briretec.client.view.recyclerview.AHBaseViewHolder;
import com.briretec.client.view.recyclerview.AHLoadMoreRecyclerView;
import com.briretec.client.view.recyclerview.adapter.AHBaseAdapter;
import com.briretec.client.view.recyclerview.layoutmanger.AHLinearLayoutManager;
import com.briretec.llm.assistant.component.ActionBubblePopupWindow;
import com.briretec.llm.assistant.component.AhEmptyView;
import com.briretec.llm.assistant.main.R;
import com.briretec.llm.assistant.main.utils.RouterUtilsKt;
import com.briretec.llm.assistant.main.utils.TrackUtilsKt;
import com.briretec.llm.assistant.main.utils.ViewUtilsKt;
import com.briretec.llm.assistant.main.views.RenameCenterDialog;
import com.briretec.llm.assistant.main.views.SureCenterInquireDialog;
import com.briretec.llm.assistant.mvvm.BaseLazyFragment;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.taobao.selvodor.activity.HistoryRecordActivity;
import com.taobao.selvodor.activity.HistoryViewModel;
import com.taobao.selvodor.adapter.PptHistoryAdapter;
import com.taobao.selvodor.business.PptHistoryBusiness;
import com.taobao.selvodor.business.out.CollectionHistoryItemData;
import com.taobao.selvodor.business.out.CollectionHistoryOutData;
import com.taobao.selvodor.business.out.PptHistoryItemData;
import com.taobao.selvodor.utils.MessageUtils;
import com.taobao.selvodor.view.AhAIcClassicsHeader;
import com.taobao.ecoupon.network.IRemoteBusinessRequestListener;
import com.taobao.ecoupon.network.business.RemoteBusiness;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mtopsdk.mtop.domain.MtopResponse;

public class PptHistoryFragment extends BaseLazyFragment implements IRemoteBusinessRequestListener {

    private static final String TAG = "PptHistoryFragment";

    private View mContentView;
    private SmartRefreshLayout refreshLayout;
    private AHLoadMoreRecyclerView recyclerview;
    private AhEmptyView emptyView;
    private PptHistoryAdapter mListAdapter;
    /**
     * The fragment's own list of rows; each submitList call passes a new ArrayList built from it,
     * so later edits here never change a list already handed to the adapter.
     */
    private final List<PptHistoryItemData> mDataList = new ArrayList<>();
    private RemoteBusiness mRemote;
    private PptHistoryBusiness mBusiness;
    /**
     * Together with cursorId this marks where the next page starts; if either is empty or null,
     * requestList asks for a first page.
     */
    private String cursorTime;
    private Long cursorId;
    /**
     * A page that returns fewer raw results than this is taken as the end of the list.
     */
    private final int pageSize = 20;

    private PptHistoryItemData pendingDeleteItem;
    private PptHistoryItemData pendingRenameItem;
    private String pendingRenameName;
    /**
     * -1 means no rename is waiting; onSuccess only applies a rename when this is a valid index
     * into mDataList.
     */
    private int pendingRenamePosition = -1;

    private ActionBubblePopupWindow actionBubble;

    private HistoryViewModel viewModel;
    private String searchKeyword;

    private final Observer<String> observer = new Observer<String>() {
        @Override
        public void onChanged(String s) {
            // TextUtils.equals also treats two nulls as equal, so a value delivered again with no
            // change, as on re-observing, does not reload the list.
            if (!TextUtils.equals(searchKeyword, s)) {
                searchKeyword = s;
                getFirstPageWithLoading();
            }
        }
    };

    /**
     * Returns null for a null input, which onSuccess treats as a page with no items. Null elements
     * are skipped, so the result can be shorter than raw. Each item is stamped with the current
     * searchKeyword.
     */
    private List<PptHistoryItemData> convertHistoryList(List<CollectionHistoryItemData> raw) {
        if (raw == null) {
            return null;
        }
        List<PptHistoryItemData> pptDataList = new ArrayList<>(raw.size());
        for (CollectionHistoryItemData data : raw) {
            if (data == null) {
                continue;
            }
            PptHistoryItemData pptHistoryItemData = new PptHistoryItemData();
            pptHistoryItemData.taskId = data.taskId;
            pptHistoryItemData.taskTitle = data.articleTitle;
            pptHistoryItemData.input = data.content;
            pptHistoryItemData.gmtModified = data.historyTime;
            pptHistoryItemData.id = data.id;
            pptHistoryItemData.keyword = searchKeyword;
            pptDataList.add(pptHistoryItemData);
        }
        return pptDataList;
    }

    /**
     * Clearing both cursor parts makes the next request a first page. A request still pending is
     * cancelled, so an answer for an earlier keyword cannot replace this one.
     */
    private void getFirstPageWithLoading() {
        cursorTime = null;
        cursorId = null;
        recyclerview.noMore(false);
        showLoading(mContentView);
        if (mRemote != null) {
            mRemote.cancelRequest();
        }
        mRemote = requestList();
    }

    private void gotoPptChatPage(PptHistoryItemData data) {
        // Records without a taskId cannot be opened, so a tap on one does nothing.
        if (TextUtils.isEmpty(data.taskId)) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("taskId", data.taskId);
        RouterUtilsKt.open("/ppt/chat", getActivity(), params);
    }

    private void iniView() {
        recyclerview = mContentView.findViewById(R.id.recyclerview);
        AHLinearLayoutManager layoutManager = new AHLinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerview.setLayoutManager(layoutManager);
        recyclerview.setItemDecoration(null);
        recyclerview.setLoadMoreEnabled(true);
        recyclerview.setItemAnimator(null);
        // Load-more requests are not stored in mRemote, so a later first-page load or refresh does
        // not cancel them.
        recyclerview.setOnLoadListener(() -> requestList());

        ViewUtilsKt.addLongClick(recyclerview, (view, position, x, y) -> {
            // The position reported by the long-click helper is checked against mDataList before
            // use, so a press outside the data rows is ignored.
            if (position >= 0 && position < mDataList.size()) {
                PptHistoryItemData data = mDataList.get(position);
                popActionBubble(data, position, view, x);
            }
            return null;
        });

        refreshLayout = mContentView.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new InnerOnRefreshListener());
        refreshLayout.setRefreshHeader(new AhAIcClassicsHeader(getContext()));

        recyclerview.noMore(false);

        mListAdapter = new PptHistoryAdapter();
        recyclerview.setAdapter(mListAdapter);
        mListAdapter.setOnItemClickListener(new AHBaseAdapter.OnItemClickListener<PptHistoryItemData>() {
            @Override
            public void onItemClick(@NonNull AHBaseViewHolder holder, int position, @NonNull PptHistoryItemData data) {
                gotoPptChatPage(data);
            }
        });

        // Starts with every exception view hidden; lazyLoad then shows loading for the first
        // request.
        hideAllExceptionView();
    }

    private void popActionBubble(PptHistoryItemData data, int position, View view, int x) {
        // Dismissing the previous bubble first means only one bubble is shown, even after several
        // long presses.
        if (actionBubble != null) {
            actionBubble.dismiss();
        }
        actionBubble = new ActionBubblePopupWindow(requireContext());
        actionBubble.setRenameVisible(true);
        actionBubble.setRenameClickListener(() -> {
            HashMap<String, String> props = new HashMap<>();
            if (!TextUtils.isEmpty(data.taskId)) {
                props.put("task_id", data.taskId);
            }
            TrackUtilsKt.trackClicked("/BrireTecMall.ali_dr.history",
                    "/BrireTecMall.ali_dr.history_rename_clk", null,
                    null, "a2jk0e.history.rename.clk", props);
            // The rename dialog is pre-filled with the title, falling back to the input text and
            // then to an empty string.
            String defaultName;
            if (!TextUtils.isEmpty(data.taskTitle)) {
                defaultName = data.taskTitle;
            } else if (!TextUtils.isEmpty(data.input)) {
                defaultName = data.input;
            } else {
                defaultName = "";
            }
            new RenameCenterDialog(requireContext(), "重命名", defaultName, getChildFragmentManager()).setSureMethod((String name, Dialog dialog) -> {
                // The item and the position captured at long-press time are stored before the
                // request, because the rename success callback receives only the request type and
                // reads these fields.
                pendingRenameItem = data;
                pendingRenameName = name;
                pendingRenamePosition = position;
                mBusiness.renamePpt(data.taskId, name);
                return null;
            }).show();
            return null;
        });
        actionBubble.setDeleteClickListener(() -> {
                    new SureCenterInquireDialog(getChildFragmentManager(), "删除选中的1条记录？", "删除后记录无法恢复", "删除", () -> {
                        // The success callback needs pendingDeleteItem to find the row to remove.
                        // The loading shown here is dismissed by whichever callback arrives.
                        pendingDeleteItem = data;
                        showLoading(mContentView);
                        mBusiness.deletePpt(data.taskId);
                        TrackUtilsKt.trackClicked("/BrireTecMall.ali_dr.history",
                                "/BrireTecMall.ali_dr.history_delete_clk", null,
                                null, "a2jk0e.history.delete.clk", new HashMap<>());
                        return null;
                    }).show();
                    return null;
                });
        actionBubble.showAbove(view, x, -ViewUtilsKt.dp2px(10), false, null);
    }

    private void scrollToTopPosition() {
        // Only a LinearLayoutManager offers scrollToPositionWithOffset; with any other manager,
        // nothing happens.
        if (recyclerview.getLayoutManager() instanceof LinearLayoutManager) {
            ((LinearLayoutManager) recyclerview.getLayoutManager()).scrollToPositionWithOffset(0, 0);
        }
    }

    private RemoteBusiness requestList() {
        // The first-page flag is computed when the request is sent and travels with it as
        // PptListRequestOptions, so the response is handled by the state at sending time, not by
        // the cursor at arrival time.
        boolean shouldRefresh = TextUtils.isEmpty(cursorTime) || cursorId == null;
        return mBusiness.getPptList(pageSize, searchKeyword, cursorTime, cursorId, new PptListRequestOptions(shouldRefresh));
    }

    private void scrollListToTop() {
        if (recyclerview == null) {
            return;
        }
        // Posting defers the scroll until after the current callback has returned, following the
        // list that was just submitted.
        recyclerview.post(() -> {
            scrollToTopPosition();
        });
    }

    /**
     * 拉取数据成功后滑动至顶部，同步将父级滚动容器滑动至顶部
     */
    private void scrollParentToTop() {
        // The parent container is looked up only when hosted by HistoryRecordActivity; in any
        // other activity, only the list itself is scrolled.
        if (requireActivity() instanceof HistoryRecordActivity) {
            View scrollContainer = requireActivity().findViewById(R.id.csl_scroll);
            if (scrollContainer != null) {
                scrollContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollContainer.scrollTo(0, 0);
                    }
                });
            }
        }
    }

    @Override
    public void lazyLoad() {
        if (requireActivity() instanceof HistoryRecordActivity) {
            // Takes the keyword already entered in the activity, so the first load is filtered the
            // same way as the rest of the screen.
            searchKeyword = ((HistoryRecordActivity) requireActivity()).getSearchKeyword();
        }
        getFirstPageWithLoading();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept and reused when the view is created again. Because a View can
        // have only one parent, it is first detached from its old parent. mBusiness is created
        // only once.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.ah_aic_fragment_collection_search_layout, container, false);
            emptyView = new AhEmptyView((ViewGroup) mContentView);
            setEmptyView(emptyView);
            iniView();
            if (mBusiness == null) {
                mBusiness = new PptHistoryBusiness();
                // business接口listener
                mBusiness.setRemoteBusinessRequestListener(this);
            }
        } else {
            ViewGroup parent = (ViewGroup) mContentView.getParent();
            if (parent != null) {
                parent.removeView(mContentView);
            }
        }
        // The model is scoped to the activity, so its searchKeyword LiveData is shared with
        // anything else using that activity's provider.
        viewModel = new ViewModelProvider(requireActivity()).get(HistoryViewModel.class);
        return mContentView;
    }

    @Override
    public void onError(RemoteBusiness remoteBusiness, Object o, int i, MtopResponse mtopResponse) {
        // Loading, load-more and refresh indicators are stopped for every request type, before the
        // type is checked.
        dismissLoading();
        hideAllExceptionView();

        recyclerview.loadMoreComplete();
        refreshLayout.finishRefresh();

        if (i == 1) {
            // Without the options tag, an empty list is taken to mean the failed request was a
            // first page.
            boolean isRefresh = o instanceof PptListRequestOptions ? ((PptListRequestOptions) o).isFirstPage : mDataList.isEmpty();
            // The error replaces the list only if nothing is shown yet. For example, a refresh
            // that fails while 20 rows are visible only reports a load-more error and keeps the
            // rows.
            if (isRefresh && mDataList.isEmpty()) {
                if (ErrorNetCheck(mtopResponse)) {
                    // When ErrorNetCheck returns true, an empty server message falls back to the
                    // server-busy text.
                    showEmptyView(TextUtils.isEmpty(mtopResponse.getRetMsg()) ? getString(R.string.ah_aic_error_server_busy) : mtopResponse.getRetMsg());
                } else {
                    showEmptyView(mtopResponse.getRetMsg());
                }
                if (getMEmptyStateListener() != null) {
                    getMEmptyStateListener().onEmpty(true);
                }
            } else {
                recyclerview.loadMoreError();
            }
        } else if (i == 2) {
            MessageUtils.showToast("删除失败");
        } else if (i == 3) {
            String msg = mtopResponse.getRetMsg();
            if (TextUtils.isEmpty(msg)) {
                // The server's message is shown when it has one; otherwise a default
                // rename-failure text is shown.
                msg = "重命名失败";
            }
            MessageUtils.showToast(msg);
        }
    }

    @Override
    public void onSuccess(RemoteBusiness remoteBusiness, Object o, int i, Object o1) {
        dismissLoading();
        hideAllExceptionView();

        recyclerview.loadMoreComplete();
        refreshLayout.finishRefresh();

        if (i == 1) {
            boolean isRefresh;
            if (o instanceof PptListRequestOptions) {
                isRefresh = ((PptListRequestOptions) o).isFirstPage;
            } else {
                // Fallback for a callback without the options tag: the cursor state at arrival
                // time decides.
                isRefresh = TextUtils.isEmpty(cursorTime) || cursorId == null;
            }
            CollectionHistoryOutData data = (CollectionHistoryOutData) o1;
            List<CollectionHistoryItemData> resultList = data == null ? null : data.resultList;
            List<PptHistoryItemData> pptHistoryItemData = convertHistoryList(resultList);
            if (isRefresh) {
                // A first page replaces the old rows, and later pages are appended. Clearing
                // happens only after conversion, so the old rows remain until the response is
                // ready.
                mDataList.clear();
            }
            if (pptHistoryItemData != null) {
                mDataList.addAll(pptHistoryItemData);
            }

            // Uses the raw size, so a page of 20 containing null entries still counts as full. For
            // example, 20 results keep load-more on and set the cursor from item 20; a following
            // page of 7 turns it off.
            boolean hasMore = resultList != null && resultList.size() >= pageSize;
            if (!hasMore) {
                // When the list is empty this passes false, so only the empty view is shown.
                recyclerview.noMore(!mDataList.isEmpty());
            }

            // The cursor advances from the last item of this page that is not null. An empty page
            // leaves the cursor unchanged.
            if (pptHistoryItemData != null && !pptHistoryItemData.isEmpty()) {
                PptHistoryItemData last = pptHistoryItemData.get(pptHistoryItemData.size() - 1);
                cursorTime = last.gmtModified;
                cursorId = last.id;
            }

            if (isRefresh) {
                // The empty state is decided only for first pages; a later empty page leaves the
                // rows on screen.
                if (mDataList.isEmpty()) {
                    showEmptyView("这里暂时什么都没有哦");
                    if (getMEmptyStateListener() != null) {
                        getMEmptyStateListener().onEmpty(true);
                    }
                } else if (getMEmptyStateListener() != null) {
                    getMEmptyStateListener().onEmpty(false);
                }
            }
            mListAdapter.submitList(new ArrayList<>(mDataList));
            if (isRefresh) {
                scrollListToTop();
                scrollParentToTop();
            }
        } else if (i == 2) {
            MessageUtils.showToast("删除成功");
            if (pendingDeleteItem != null) {
                // Checked before removal whether the deleted record is the current last row,
                // because the cursor was taken from that row.
                boolean previousLast = !mDataList.isEmpty() && TextUtils.equals(mDataList.get(mDataList.size() - 1).taskId, pendingDeleteItem.taskId);
                // The search runs from the end and removes only the first match by taskId, so of
                // two rows sharing a taskId, only the later one goes.
                for (int index = mDataList.size() - 1; index >= 0; index--) {
                    if (TextUtils.equals(mDataList.get(index).taskId, pendingDeleteItem.taskId)) {
                        mDataList.remove(index);
                        break;
                    }
                }
                // Moves the cursor to the new last row. For example, deleting row 20 of 20 sets
                // the cursor from row 19. If the list becomes empty, the cursor is left as it was.
                if (previousLast && !mDataList.isEmpty()) {
                    PptHistoryItemData lastData = mDataList.get(mDataList.size() - 1);
                    cursorTime = lastData.gmtModified;
                    cursorId = lastData.id;
                }
                mListAdapter.submitList(new ArrayList<>(mDataList));
                if (mDataList.isEmpty()) {
                    showEmptyView("这里暂时什么都没有哦");
                    if (getMEmptyStateListener() != null) {
                        getMEmptyStateListener().onEmpty(true);
                    }
                }
            }
            // Cleared even when the row was not found, so a later delete success cannot act on
            // this item.
            pendingDeleteItem = null;
        } else if (i == 3) {
            MessageUtils.showToast("重命名成功");
            if (pendingRenameItem != null && pendingRenamePosition >= 0 && pendingRenamePosition < mDataList.size()) {
                // A new item built from the old row replaces it at the stored position, and only
                // the title changes.
                PptHistoryItemData updated = new PptHistoryItemData(mDataList.get(pendingRenamePosition));
                updated.taskTitle = pendingRenameName;
                mDataList.set(pendingRenamePosition, updated);
                mListAdapter.submitList(new ArrayList<>(mDataList));
            }
            // All three rename fields are reset together, so the next rename starts from the -1
            // "none waiting" state.
            pendingRenameItem = null;
            pendingRenameName = null;
            pendingRenamePosition = -1;
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        if (visible) {
            // Keyword changes are followed only while visible. When observation starts again,
            // LiveData delivers its latest value, and the observer reloads only if that value
            // differs from searchKeyword.
            viewModel.searchKeyword.observe(getViewLifecycleOwner(), observer);
        } else {
            viewModel.searchKeyword.removeObserver(observer);
        }
    }

    @Override
    public void showEmptyView(String emptyString) {
        super.showEmptyView(emptyString);
        // Also puts the text on this fragment's own AhEmptyView.
        emptyView.setMessageText(emptyString);
    }

    public class InnerOnRefreshListener implements OnRefreshListener {

        private InnerOnRefreshListener() {
        }

        /**
         * The in-flight request is cancelled before refetching so a stale response is not applied.
         * mRemote is set here and by first-page loads.
         */
        @Override
        public void onRefresh(@NonNull RefreshLayout refreshLayout) {
            // 重置分页并重新拉取列表
            cursorTime = null;
            cursorId = null;
            // Turns load-more back on if the end of the list had been reached.
            recyclerview.noMore(false);
            if (mRemote != null) {
                mRemote.cancelRequest();
            }
            // mBusiness is created in onCreateView; this check keeps a refresh that arrives before
            // then from sending a request.
            if (mBusiness != null) {
                mRemote = requestList();
            }
        }
    }

    /**
     * Sent as the tag object with a list request and returned as the second argument of onError
     * and onSuccess. There it tells whether the response should replace the list or be appended to
     * it.
     */
    public static class PptListRequestOptions {
        final boolean isFirstPage;

        public PptListRequestOptions(boolean isFirstPage) {
            this.isFirstPage = isFirstPage;
        }
    }
}
