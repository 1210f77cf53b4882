/*
 * Shows a paged, tabbed list of saved items fetched through CollectionHistoryBusiness, whose
 * responses come back to onSuccessCompat or onError with type 1 for list queries and type 3 for
 * deletes. Tab clicks, lazy load, the refresh button, pull-to-refresh and a successful delete all
 * restart at page 1. Load-more asks for the current pageNum, which only a successful list response
 * advances. mRemote holds the latest list request so that each new one cancels the previous one.
 * Each response item's JSON content is parsed into a MultiSearchItem and has fields filled in by
 * category before the adapter shows it. Item clicks, exposures and tab clicks all write into the
 * one shared tracking map.
 */
package com.taobao.selvodor.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.fastjson.JSON;
import com.briretec.client.view.recyclerview.AHLoadMoreRecyclerView;
import com.briretec.llm.assistant.main.R;
import com.briretec.llm.assistant.main.network.model.MultiSearchItem;
import com.briretec.llm.assistant.main.search.ItemViewTag;
import com.briretec.llm.assistant.main.search.SearchType;
import com.briretec.llm.assistant.main.search.recycerview.MultiSearchResultAdapter;
import com.briretec.llm.assistant.main.search.recycerview.MultiSearchResultAdapterKt;
import com.briretec.llm.assistant.main.search.recycerview.UseTarget;
import com.briretec.llm.assistant.main.utils.RecyclerViewExposureTracker;
import com.briretec.llm.assistant.main.utils.TrackUtilsKt;
import com.briretec.llm.assistant.mvvm.BaseLazyFragment;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.taobao.selvodor.business.CollectionHistoryBusiness;
import com.taobao.selvodor.business.out.CollectionHistoryItemData;
import com.taobao.selvodor.business.out.CollectionHistoryOutData;
import com.taobao.selvodor.common.CollectionTypeEnum;
import com.taobao.selvodor.dialog.CollectionHistoryOperationDialog;
import com.taobao.selvodor.utils.MessageUtils;
import com.taobao.selvodor.view.AhAIcClassicsHeader;
import com.taobao.diandian.util.AHLog;
import com.taobao.ecoupon.network.IRemoteBusinessRequestListenerCompat;
import com.taobao.ecoupon.network.business.RemoteBusiness;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mtopsdk.mtop.domain.MtopResponse;

@Deprecated
public class CollectionArticleFragment extends BaseLazyFragment implements
        IRemoteBusinessRequestListenerCompat, View.OnClickListener, MultiSearchResultAdapter.OnItemLongClickListener {
    private static final String TAG = "CollectionArticleFragment";

    private View mContentView;
    private TextView allBtn;
    private TextView referBtn;
    private TextView guideBtn;
    private TextView diseaseBtn;
    private TextView drugBtn;
    private AHLoadMoreRecyclerView recyclerview;
    private SmartRefreshLayout refreshLayout;
    private MultiSearchResultAdapter mListAdapter;
    private RecyclerViewExposureTracker mRecyclerViewExposureTracker;
    /**
     * Passed to mListAdapter at construction. It is cleared and appended in place, and the adapter
     * is then notified rather than given a new list. It holds the MultiSearchItem objects built by
     * copyDataList.
     */
    private List mItemDataList = new ArrayList<>();
    private CollectionHistoryBusiness mBusiness;
    /**
     * Handle of the latest list request. Every list path calls cancelRequest on it before storing
     * the new handle. Delete requests are not kept here.
     */
    private RemoteBusiness mRemote;
    private FrameLayout listViewParent;
    /**
     * Next page to request, starting at 1. Every first-page path resets it, and only a successful
     * list response increments it, so a failed load-more asks for the same page again.
     */
    private int pageNum = 1;
    /**
     * A page shorter than this ends paging: if 10 are requested and 7 come back, noMore(true) is
     * set.
     */
    private int pageSize = 10;
    /**
     * Category sent with each list request. It starts as ARTICLE, which matches the "all" tab
     * shown as selected in iniView, and onClick changes it.
     */
    private String type = CollectionTypeEnum.ARTICLE.getType();
    /**
     * Tracking parameters shared by tab clicks, item clicks and exposures. Only onClick clears it;
     * the others just overwrite keys, so the last "tab" entry stays in later events.
     */
    Map<String, String> map = new ArrayMap<>();
    private static final String PAGER_BURIAL_POINT = "/BrireTecMall.ali_dr.fav";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The root view is inflated only once and then reused. On later calls it is first detached
        // from its old parent, because Android refuses to add a view that already has a parent.
        if (null == mContentView) {
            mContentView = inflater.inflate(R.layout.ah_aic_fragment_collection_article_layout,
                    container, false);
            iniView();
            // The business object and its listener are wired only on first inflation. requestList
            // dereferences mBusiness, so no list request may run before this point.
            if (mBusiness == null) {
                mBusiness = new CollectionHistoryBusiness();
                mBusiness.setRemoteBusinessRequestListener(this);
            }
        } else {
            ViewGroup parent = (ViewGroup) mContentView.getParent();
            if (null != parent) {
                parent.removeView(mContentView);
            }
        }
        return mContentView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The "all" tab starts out styled as selected to match the initial type. The method then wires
     * refresh, load-more, the adapter with its click handlers, and the exposure tracker.
     */
    private void iniView(){
        allBtn = mContentView.findViewById(R.id.ah_aic_collection_article_all_btn);
        allBtn.setOnClickListener(this);
        allBtn.setTextAppearance(getContext(), R.style.ah_aic_collection_bar_select_text);
        allBtn.setBackgroundResource(R.drawable.ah_aic_collection_select_bar_border);

        referBtn = mContentView.findViewById(R.id.ah_aic_collection_article_refer_btn);
        referBtn.setOnClickListener(this);

        guideBtn = mContentView.findViewById(R.id.ah_aic_collection_article_guide_btn);
        guideBtn.setOnClickListener(this);

        diseaseBtn = mContentView.findViewById(R.id.ah_aic_collection_article_disease_btn);
        diseaseBtn.setOnClickListener(this);

        drugBtn = mContentView.findViewById(R.id.ah_aic_collection_article_drug_btn);
        drugBtn.setOnClickListener(this);

        listViewParent = mContentView.findViewById(R.id.list_view_parent);

        refreshLayout = mContentView.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new InnerOnRefreshListener());
        refreshLayout.setRefreshHeader(new AhAIcClassicsHeader(getContext()));

        recyclerview = mContentView.findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerview.setLayoutManager(layoutManager);
        recyclerview.setItemDecoration(null);
        recyclerview.setLoadMoreEnabled(true);
        recyclerview.setItemAnimator(null);
        // Reaching the end requests pageNum, which onSuccessCompat has already moved past the last
        // page loaded.
        recyclerview.setOnLoadListener(new AHLoadMoreRecyclerView.OnLoadListener() {
            @Override
            public void onLoadMore() {
                loadMoreData();
            }
        });
        mListAdapter = new MultiSearchResultAdapter(mItemDataList, new ArrayList(), "",
                UseTarget.SEARCH);

        // An item click records the docid and position in map, sends the click event, then passes
        // the item to handleJump.
        mListAdapter.setOnItemClickListener(new MultiSearchResultAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull MultiSearchItem itemData, int position) {
                // 文章 ，  按照文档 item 中的几级id
                map.put("docid",itemData.getDocId());
                map.put("index",position+"");

                TrackUtilsKt.trackClicked(PAGER_BURIAL_POINT,
                        "/BrireTecMall.ali_dr.fav_title_clk",
                        null, null,
                        "a2jk0e.fav.title.clk",map);

                MultiSearchResultAdapterKt.handleJump(itemData, "");
            }
        });
        recyclerview.setAdapter(mListAdapter);
        mListAdapter.setOnItemLongClickListener(this);

        // start() is called on this tracker after each successful response. Each exposed item
        // sends one exposure event carrying its docid, its position and type "article", all
        // written into the shared map.
        mRecyclerViewExposureTracker = new RecyclerViewExposureTracker(recyclerview,
                new RecyclerViewExposureTracker.ExposureListener() {
                    @Override
                    public void onItemsExposed(List<ItemViewTag> visibleItems) {
                        for (ItemViewTag item : visibleItems) {
                            // 文章 ，  按照文档 item 中的几级id
                            map.put("docid",item.getDocId());
                            map.put("index",item.getPosition()+"");
                            map.put("type","article");
                            TrackUtilsKt.trackExposure(PAGER_BURIAL_POINT,
                                    "/BrireTecMall.ali_dr.fav_title_exp",
                                    null, null,
                                    "a2jk0e.fav.title.exp",map);
                            item.getPosition();
                        }
                    }
                });
        // No error or empty view is shown at first; the first request comes from lazyLoad.
        hideAllExceptionView();
    }

    @Override
    public void onError(RemoteBusiness business, Object requestContext, int type, MtopResponse response) {
        AHLog.Logd(TAG, "onError mtopResponse:" + response);
        dismissLoading();
        hideAllExceptionView();
        recyclerview.loadMoreComplete();
        refreshLayout.finishRefresh();
        // 1: list query, 3: delete
        if (type == 1) {
            // A failed first page with nothing on screen shows the network-error view if
            // ErrorNetCheck accepts the response, otherwise the empty view. A failure after items
            // are loaded keeps them, marks load-more as failed and shows the server message.
            if (pageNum == 1 && mItemDataList.size() == 0) {
                if (ErrorNetCheck(response)) {
                    showNetErrorView();
                } else {
                    showEmptyView();
                }
            } else {
                recyclerview.loadMoreError();
                showErrorView(response.getRetMsg());
            }
        } else if (type == 3) {
            MessageUtils.showToast("删除失败");
        }
    }

    @Override
    public void onSuccessCompat(RemoteBusiness business, Object requestContext, int type, Object obj, MtopResponse response) {
        recyclerview.loadMoreComplete();
        refreshLayout.finishRefresh();
        dismissLoading();
        hideAllExceptionView();
        // Logs the x-eagleeye-id response header, when present, so the request can be traced.
        List<String> traceId = response.getHeaderFields().get("x-eagleeye-id");
        if (traceId != null && traceId.size() > 0) {
            AHLog.Logd(TAG, "traceId: " + traceId.get(0));
        }
        // 1: list query, 3: delete
        if (type == 1) {
            CollectionHistoryOutData data = (CollectionHistoryOutData)obj;
            // Page 1 replaces the list and re-enables load-more; later pages append to it.
            if (pageNum == 1) {
                mItemDataList.clear();
                recyclerview.noMore(false);
            }
            if (data.resultList != null) {
                mItemDataList.addAll(copyDataList(data.resultList));
            }
            // A null resultList leaves noMore as it is. A short page, such as 3 items when
            // pageSize is 10, marks the end.
            if (data.resultList != null && data.resultList.size() < pageSize) {
                recyclerview.noMore(true);
            }
            // Advanced on every successful list response, including an empty one.
            pageNum++;
        } else if (type == 3) {
            MessageUtils.showToast("删除成功!");
            // After a delete, the list reloads from page 1 instead of removing the row locally.
            getFirstPageWithLoading();
        }
        // This check runs for both request types. After a delete it sees the old list, because the
        // reload has not answered yet.
        if (mItemDataList.size() == 0) {
            showEmptyView();
        }
        mListAdapter.notifyDataSetChanged();
        mRecyclerViewExposureTracker.start();
    }

    /**
     * Parses each item's content JSON into a MultiSearchItem. When the parsed docType is empty, it
     * fills docType and display fields from item.type. Every item gets item.id copied in. Null or
     * empty input gives an empty list.
     */
    private List copyDataList(List<CollectionHistoryItemData> list) {
        List<MultiSearchItem> newList = new ArrayList<>();
        if(list == null || list.isEmpty()){
            return newList;
        }
        for (CollectionHistoryItemData item : list) {
            MultiSearchItem data = JSON.parseObject(item.content, MultiSearchItem.class);
            if(TextUtils.isEmpty(data.getDocType())){
                // Types not listed here keep their parsed fields unchanged apart from the id.
                switch (item.type) {
                    case "GUIDE":
                        data.setDocType(SearchType.GUIDELINE.getType());
                        break;
                    case "LITERATURE":
                        data.setDocType(SearchType.LITERATURE.getType());
                        break;
                    // A drug entry gets a fixed one-element typeList and DRUG docType. An empty
                    // producerName falls back to manufacturer. An empty keyContent falls back to
                    // majorFunction, then to indication, and otherwise stays as parsed.
                    case "MEDICINE":
                        List<String> typeList = new ArrayList<>();
                        typeList.add("药品");
                        data.setTypeList(typeList);
                        data.setDocType(SearchType.DRUG.getType());
                        if(TextUtils.isEmpty(data.getProducerName())){
                            data.setProducerName(data.getManufacturer());
                        }
                        if(TextUtils.isEmpty(data.getKeyContent())){
                            if(!TextUtils.isEmpty(data.getMajorFunction())){
                                data.setKeyContent(data.getMajorFunction());
                            }else if(!TextUtils.isEmpty(data.getIndication())){
                                data.setKeyContent(data.getIndication());
                            }
                        }
                        break;
                    // Same fallbacks as MEDICINE, plus drugType set to the same label as its
                    // typeList; both categories map to the DRUG docType.
                    case "MATERIAL":
                        List<String> typeMetial = new ArrayList<>();
                        typeMetial.add("物质");
                        data.setTypeList(typeMetial);
                        data.setDrugType("物质");
                        data.setDocType(SearchType.DRUG.getType());
                        if(TextUtils.isEmpty(data.getProducerName())){
                            data.setProducerName(data.getManufacturer());
                        }
                        if(TextUtils.isEmpty(data.getKeyContent())){
                            if(!TextUtils.isEmpty(data.getMajorFunction())){
                                data.setKeyContent(data.getMajorFunction());
                            }else if(!TextUtils.isEmpty(data.getIndication())){
                                data.setKeyContent(data.getIndication());
                            }
                        }
                        break;
                    // An empty keyContent falls back to keypoint. diseaseName becomes titleZh only
                    // when title, titleEN and titleZh are all empty.
                    case "DISEASE":
                        data.setDocType(SearchType.DISEASE.getType());
                        if(TextUtils.isEmpty(data.getKeyContent())){
                            data.setKeyContent(data.getKeypoint());
                        }
                        if(TextUtils.isEmpty(data.getTitle()) && TextUtils.isEmpty(data.getTitleEN()) && TextUtils.isEmpty(data.getTitleZh())){
                            data.setTitleZh(data.getDiseaseName());
                        }
                        break;
                }
            }
            // The collection record id, not the document id, is what onItemLongClick sends for
            // deletion.
            data.setId(item.id);
            newList.add(data);
        }
        return newList;
    }
    @Override
    public void onRefreshBtnClick() {
        getFirstPageWithLoading();
    }

    /**
     * Shared first-page path for lazy load, the refresh button, tab changes and the reload after a
     * delete. The overlay it shows over listViewParent is dismissed in onSuccessCompat or onError.
     */
    private void getFirstPageWithLoading() {
        pageNum = 1;
        showLoading(listViewParent);
        if (mRemote != null) {
            mRemote.cancelRequest();
        }
        mRemote = requestList();
    }

    /**
     * Keeps pageNum as onSuccessCompat left it and shows no overlay.
     */
    private void loadMoreData() {
        if (mRemote != null) {
            mRemote.cancelRequest();
        }
        mRemote = requestList();
    }

    @Override
    public void lazyLoad() {
        getFirstPageWithLoading();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // map is reset so a tab click carries only type and tab. An unmatched id leaves type
        // unchanged but still restyles and reloads.
        map.clear();
        map.put("type","article");
        if (viewId == R.id.ah_aic_collection_article_all_btn) {
            type = CollectionTypeEnum.ARTICLE.getType();
            map.put("tab","all");
        } else if (viewId == R.id.ah_aic_collection_article_refer_btn) {
            type = CollectionTypeEnum.LITERATURE.getType();
            map.put("tab","paper");
        } else if (viewId == R.id.ah_aic_collection_article_guide_btn) {
            type = CollectionTypeEnum.GUIDE.getType();
            map.put("tab","guideline");
        } else if (viewId == R.id.ah_aic_collection_article_disease_btn) {
            type = CollectionTypeEnum.DISEASE.getType();
            map.put("tab","disease");
        } else if (viewId == R.id.ah_aic_collection_article_drug_btn) {
            type = CollectionTypeEnum.MEDICINE.getType();
            map.put("tab","drug");
        }
        map.put("type","article");
        // v is one of the five tab TextViews registered in iniView, which makes this cast valid.
        setStyle((TextView) v);
        getFirstPageWithLoading();
    }

    /**
     * Resets all five tabs to the unselected style, then marks view as selected, so exactly one
     * tab looks active.
     */
    private void setStyle(TextView view){
        allBtn.setTextAppearance(getContext(), R.style.ah_aic_collection_bar_text);
        allBtn.setBackgroundResource(R.drawable.ah_aic_collection_bar_border);
        referBtn.setTextAppearance(getContext(), R.style.ah_aic_collection_bar_text);
        referBtn.setBackgroundResource(R.drawable.ah_aic_collection_bar_border);
        guideBtn.setTextAppearance(getContext(), R.style.ah_aic_collection_bar_text);
        guideBtn.setBackgroundResource(R.drawable.ah_aic_collection_bar_border);
        diseaseBtn.setTextAppearance(getContext(), R.style.ah_aic_collection_bar_text);
        diseaseBtn.setBackgroundResource(R.drawable.ah_aic_collection_bar_border);
        drugBtn.setTextAppearance(getContext(), R.style.ah_aic_collection_bar_text);
        drugBtn.setBackgroundResource(R.drawable.ah_aic_collection_bar_border);

        view.setTextAppearance(getContext(), R.style.ah_aic_collection_bar_select_text);
        view.setBackgroundResource(R.drawable.ah_aic_collection_select_bar_border);
    }

    @Override
    public void onItemLongClick(@NonNull final MultiSearchItem itemData) {
        final CollectionHistoryOperationDialog dialog = new CollectionHistoryOperationDialog(getContext());
        dialog.setHideMoveCollect();
        dialog.setHideRename();
        dialog.setDeleteListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 发送请求
                List<Long> ids = new ArrayList<>();
                ids.add(itemData.getId());
                showLoading(listViewParent);
                mBusiness.deleteCollection(ids);
            }
        });
        dialog.show();
    }

    @Override
    public void onVisibilityChanged(boolean visible) {}

    /**
     * Returns the request handle. Callers keep it in mRemote for cancelling.
     */
    private RemoteBusiness requestList() {
        // Reads the current type, pageNum and pageSize, so callers set pageNum before calling.
        return mBusiness.getCollectionList(type, pageNum, pageSize);
    }

    /**
     * A new pull cancels the previous list request before issuing page 1. Tab and load-more
     * requests are also tracked in mRemote, so they are cancelled the same way.
     */
    public class InnerOnRefreshListener implements OnRefreshListener {
        /**
         * The private constructor means only this fragment creates the listener.
         */
        private InnerOnRefreshListener() {}

        @Override
        public void onRefresh(@NonNull RefreshLayout refreshLayout) {
            // Shows no loading overlay, unlike getFirstPageWithLoading. finishRefresh in both
            // response callbacks ends the header's refresh state.
            pageNum = 1;
            if (mRemote != null) {
                mRemote.cancelRequest();
            }
            if (mBusiness != null) {
                mRemote = requestList();
            }
        }
    }

}
