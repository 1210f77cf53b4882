/*
 * Coordinates two behaviours of a DinamicX container list: pinning sticky items under a header
 * layout, and linking a tab bar to the scroll position. beforeInitContainerEngine reads the
 * container's tabLinkage switch and its first sticky data item, caching the tab list and
 * registering tab click, tab render and tab data callbacks under the container id.
 * configContainerRecyclerView then attaches one scroll listener when either feature is on.
 * Scrolling selects the tab of the item crossing the header bottom and forwards to the sticky
 * handler. Tab clicks smooth-scroll the matching item to just below the header, pausing
 * scroll-to-tab linkage until the list is idle. onDestroy undoes the registrations.
 */
package com.briretec.ahdxcontainer.view.sticky;

import android.graphics.PointF;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.briretec.ahdxcontainer.bean.AHDXCDataItem;
import com.briretec.ahdxcontainer.bean.AHDXContainerModule;
import com.briretec.ahdxcontainer.utils.AHDxTabUtil;
import com.briretec.ahdxcontainer.widget.DXAHTabSegmentViewWidgetNode;
import com.briretec.client.view.recyclerview.RecyclerUtils;
import com.briretec.client.view.recyclerview.adapter.AHBaseTypeAdapter;
import com.briretec.dinamicX.api.IAHDxEvaluator;
import com.briretec.dinamicX.utils.AHDxLog;
import com.briretec.dinamicX.utils.DXDataUtils;
import com.briretec.dinamicX.utils.JsonUtils;
import com.google.android.material.tabs.TabLayout;
import com.taobao.android.dinamicx.log.DXLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面吸顶和联动逻辑抽离
 */
public class AHStickLinkableHelper {

    private static final String TAG = "AHStickLinkableHelper";
    private AHStickyHeaderLayout mAhStickyHeaderLayout;
    private AHRecyclerStickyHeaderHandler mAHRecyclerStickyHeaderHandler;
    private IRecyclerItemLinkableChecker mItemLinkableChecker;
    private String mContextContainerId; // 缓存当前传入的containerId
    private RecyclerView mRecyclerView;

    private JSONArray tabListJsonArray; // tab list数据
    private TabLayout mTabLayout; // 当前页面上的menu tabLayout

    /**
     * 首次创建自定义滑动
     */
    private boolean isFirstCreateCustomScroller = true;
    private boolean isTabLinkage = false; // 当前容器是否开启吸顶联动
    private boolean isStickItem = false;// 当前容器是否有吸顶模块
    private AHDXCDataItem mTabDataItem; // TabDataItem源抽象

    /**
     * Receives the tab id reached by scrolling. The helper's own listener is removed while a
     * tab-driven scroll runs and is added back when scrolling stops.
     */
    private List<IStickyTabChangeListener> stickyTabChangeListeners = new ArrayList<>();

    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Adding the listener here ends any pause set by a tab click or a nonzero snap offset;
            // a duplicate add leaves a single copy.
            if (newState == RecyclerView.SCROLL_STATE_IDLE){
                AHDxLog.d(TAG,"onScrollStateChanged: SCROLL_STATE_IDLE ");
                if (isTabLinkage){
                    // 容器滚动停下来后监听吸顶联动
                    addStickyTabChangeListener(iStickyTabChangeListener);
                }
            }
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (isTabLinkage){
                // 监听联动
                handleItemScrollStickLinkage(recyclerView, dx, dy);
            }
            // Sticky pinning runs only when beforeInitContainerEngine found a sticky data item.
            if (isStickItem && mAHRecyclerStickyHeaderHandler != null) {
                // 监听吸顶处理
                mAHRecyclerStickyHeaderHandler.onScrolled(recyclerView, dx, dy);
            }
        }
    };

    /**
     * Maps a tab id to its index in the cached tab list and selects that tab, which is how
     * scrolling a section under the header moves the tab bar.
     */
    private IStickyTabChangeListener iStickyTabChangeListener = new IStickyTabChangeListener() {
        @Override
        public void onStickTabChange(String tabId) {
            try {
                AHDxLog.d(TAG,"onStickTabChange:tabId "+tabId);
                int position = -1;
                if (tabListJsonArray == null){
                    return;
                }
                // The first entry whose tabId matches wins; entries without a tabId compare as
                // empty strings.
                for (int i = 0; i < tabListJsonArray.size(); i++) {
                    JSONObject safeGetJsonObject = tabListJsonArray.getJSONObject(i);
                    String id = (String) JsonUtils.safeGetValueV2(safeGetJsonObject,"tabId", String.class,"");
                    if (id.equals(tabId)){
                        position = i;
                        break;
                    }
                }
                if (position == -1){
                    return;
                }
                // 检测当前选中是否就是此position
                if (position == mTabLayout.getSelectedTabPosition()){
                    return;
                }

                TabLayout.Tab tabAt = mTabLayout.getTabAt(position);
                if (tabAt != null) {
                    if (!tabAt.isSelected()) {// 防止二次触发点击
                        tabAt.select();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * The sticky handler is bound to the same header layout, so pinning and linkage both measure
     * against one bottom edge.
     */
    public AHStickLinkableHelper(AHStickyHeaderLayout ahStickyHeaderLayout){
        this.mAhStickyHeaderLayout = ahStickyHeaderLayout;

        mAHRecyclerStickyHeaderHandler = new AHRecyclerStickyHeaderHandler();
        mAHRecyclerStickyHeaderHandler.setStickyLayout(mAhStickyHeaderLayout);
    }

    private void addStickyTabChangeListener(IStickyTabChangeListener iStickyTabChangeListener) {
        if (iStickyTabChangeListener != null){
            // Removing before adding keeps a single copy, so notifyStickyTabChange calls each
            // listener once per event.
            stickyTabChangeListeners.remove(iStickyTabChangeListener); // 去重
            stickyTabChangeListeners.add(iStickyTabChangeListener);
        }
    }

    public void notifyStickyTabChange(String tabId) {
        // Each registered listener is called in registration order with the same tab id.
        for (IStickyTabChangeListener tabChangeListener : stickyTabChangeListeners) {
            tabChangeListener.onStickTabChange(tabId);
        }
    }

    /**
     * 配置解析容器信息、注册容器关联事件
     * 当前方法需要在引擎初始化前回调，解析容器卡片列表中是否包含吸顶卡片或者TAB组件，以此注册相关事件响应
     * @param containerId 当前容器标识
     * @param ahdxContainerModule 当前解析后的容器资源
     */
    public void beforeInitContainerEngine(String containerId,@NonNull AHDXContainerModule ahdxContainerModule){
        mContextContainerId = containerId;
        // 解析当前容器是否允许吸顶联动
        isTabLinkage = parseTabLinkageSwitch(ahdxContainerModule);
        List<AHDXCDataItem> dataList = ahdxContainerModule.dataList;
        if (dataList == null){
            return;
        }
        // isStickItem is reassigned for each item, so it ends false when no item is sticky. The
        // first sticky item stops the scan, whether or not it carries a tab list.
        for (AHDXCDataItem ahdxcDataItem : dataList) {
            isStickItem = DXDataUtils.safeParseBoolean(ahdxcDataItem.getIsStick(),false);
            if (isStickItem){
                /**
                 * 找出带有tab source的列表项，缓存注册tab相关事件
                 */
                if (parseTabDataItem(ahdxcDataItem)){
                    initTabViewItemListener(containerId);
                }
                return;
            }
        }
    }

    /**
     * 当前容器RecyclerView创建成功回调，需要在当前创建成功的recyclerView上面注册监听吸顶和联动的滚动监听
     * @param recyclerView 当前容器的recyclerView
     */
    public void configContainerRecyclerView(RecyclerView recyclerView){
        // The view is stored even when both features are off, so onDestroy can still reach it.
        mRecyclerView = recyclerView;
        if (!isTabLinkage && !isStickItem){
            return;
        }
        // 首先移除当前已有的监听回调，防止重复添加
        mRecyclerView.removeOnScrollListener(onScrollListener);
        mRecyclerView.addOnScrollListener(onScrollListener);
    }


    /**
     * 目的提供item位置和tab id 的关系对照
     * 根据子item所在位置来获取tabId
     */
    public void handleItemScrollStickLinkage(@NonNull RecyclerView recyclerView, int dx, int dy) {
        if (mAhStickyHeaderLayout == null){
            DXLog.e("mStickyLayout is null");
            return;
        }

        // As in the sticky handler, the checker is taken from the adapter on first use; an adapter
        // that does not implement it skips linkage for this scroll.
        if (mItemLinkableChecker == null){
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (!(adapter instanceof IRecyclerItemLinkableChecker)){
                return;
            }
            mItemLinkableChecker = (IRecyclerItemLinkableChecker) adapter;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

        int firstVisibleItemPosition = RecyclerUtils.findFirstVisibleItemPosition(layoutManager);
        int lastVisibleItemPosition = RecyclerUtils.findLastVisibleItemPositions(layoutManager);

        if (firstVisibleItemPosition < 0){
            return;
        }
        // Example: with the header bottom at 200, an item spanning top 150 to bottom 400 gives
        // 150-200=-50 (at most -10) and 400-200=200 (at least 10). It straddles the header edge by
        // at least 10 px on each side, so its tab id is sent.
        for (int i = firstVisibleItemPosition; i <= lastVisibleItemPosition; i++) {
            View itemView = layoutManager.findViewByPosition(i);
            if (itemView != null){
                int bottom = mAhStickyHeaderLayout.getBottom();
                int itemTop = itemView.getTop();
                int itemBottom = itemView.getBottom();
                if ((itemTop - bottom <= -10) && itemBottom - bottom >= 10) {
                    String tabId = mItemLinkableChecker.getTabId(i);
                    if (tabId != null){
                        notifyStickyTabChange(tabId);
                    }
                    return; // 将最靠前的一个满足条件区间项找到即可
                }
            }
        }
    }


    public void removeStickyTabChangeListener(IStickyTabChangeListener iStickyTabChangeListener) {
        if (iStickyTabChangeListener != null){
            stickyTabChangeListeners.remove(iStickyTabChangeListener);
        }
    }

    /**
     * Every registration is keyed by the container id cached in beforeInitContainerEngine, so this
     * must run on the same helper instance that registered them.
     */
    public void onDestroy() {
        try {
            unRegisterTabDataEvaluator();
            DXAHTabSegmentViewWidgetNode.removeOnTabClickListener(mContextContainerId);
            DXAHTabSegmentViewWidgetNode.removeTabRenderCallback(mContextContainerId);
            if (mRecyclerView != null){
                mRecyclerView.removeOnScrollListener(onScrollListener);
            }
        }catch (Exception e){
            DXLog.e(TAG,"onDestroy"+e.getMessage());
        }
    }

    /**
     * 页面Tab Item吸顶联动：注册tab点击和tab渲染回调
     * @param containerId 当前container data id
     */
    private void initTabViewItemListener(String containerId) {
        /**
         * 吸顶tab滚动item到吸顶区域下
         */
        DXAHTabSegmentViewWidgetNode.addOnTabClickListener(containerId, new DXAHTabSegmentViewWidgetNode.OnTabClickListener() {
            @Override
            public void onTabClick(int position) {
                try {
                    // 当前没有开启联动，直接跳过
                    if (!isTabLinkage){
                        return;
                    }
                    // The click position indexes the cached tab list, so tab order on screen and
                    // tabList order must agree.
                    JSONObject jsonItem = tabListJsonArray.getJSONObject(position);
                    String tabId = jsonItem.getString("tabId");
                    int dataPosition = getDataPositionByTabId(tabId);
                    DXLog.d(TAG,"onTabClick:position "+position);
                    if (dataPosition == -1){
                        return; // wrong data at tabList
                    }
                    RecyclerView.SmoothScroller smoothScroller = getCustomSmoothScroller();
                    if (mRecyclerView != null && mRecyclerView.getLayoutManager() != null && smoothScroller != null) {
                        smoothScroller.setTargetPosition(dataPosition);
                        // When the target is already laid out, the listener stays, and
                        // calculateDtToFit removes it only if a nonzero offset is left to scroll.
                        if (mRecyclerView.getLayoutManager().findViewByPosition(dataPosition) == null){
                            // 目标未布局时列表必然滚动，滚动停止前暂停联动
                            removeStickyTabChangeListener(iStickyTabChangeListener);
                        }
                        mRecyclerView.getLayoutManager().startSmoothScroll(smoothScroller);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        DXAHTabSegmentViewWidgetNode.addTabRenderCallback(containerId, new DXAHTabSegmentViewWidgetNode.AHTabRenderCallback() {
            @Override
            public void onCreateView(@NonNull TabLayout tabLayout) {
                super.onCreateView(tabLayout);
                DXLog.d(TAG,"onCreateView:position ");
                // onStickTabChange selects tabs on the layout captured here; before the tab view
                // is created, it has no tab layout to select on.
                mTabLayout = tabLayout;
            }
        });

        // Registration uses mContextContainerId, which beforeInitContainerEngine has already set
        // to this same containerId.
        registerTabDataEvaluator();
        if (isTabLinkage){
            // 容器滚动停下来后监听吸顶联动
            addStickyTabChangeListener(iStickyTabChangeListener);
        }
    }

    /**
     * TAB类型DataItem获取、解析并缓存
     * @param ahdxcDataItem 容器数据列表中的一个子项
     */
    private boolean parseTabDataItem(AHDXCDataItem ahdxcDataItem) {
        // A tab item needs a template, isTabLayout exactly "true", an itemData object and a
        // tabList array inside it; any missing piece returns false.
        if (ahdxcDataItem == null || ahdxcDataItem.getDXTemplateItem() == null){
            return false;
        }
        String isTabLayout = ahdxcDataItem.getIsTabLayout();
        if (!TextUtils.equals("true",isTabLayout)){
            return false;
        }
        JSONObject itemData = JsonUtils.safeGetJsonObject(ahdxcDataItem.rawJsonObj, "itemData");
        if (itemData ==null){
            return false;
        }
        // The field is overwritten even with null, so a failed parse here also clears any earlier
        // tab list.
        tabListJsonArray = JsonUtils.safeGetJsonArray(itemData,"tabList");
        if (tabListJsonArray == null){
            return false; // 无有效tabList数据，无法缓存
        }
        this.mTabDataItem = ahdxcDataItem; // 缓存TAB 数据
        return true;
    }

    /**
     * 解析当前容器是否允许吸顶联动
     * @param ahdxContainerModule 当前解析好的container资源
     * @return true 允许联动，false 不允许联动
     */
    private boolean parseTabLinkageSwitch(AHDXContainerModule ahdxContainerModule) {
        if (ahdxContainerModule != null && ahdxContainerModule.global != null){
            // Only the exact string "true" enables linkage. Any other value, or a missing module
            // or global section, disables it.
            if (TextUtils.equals("true",ahdxContainerModule.global.getTabLinkage())){
                return true;
            }
        }
        return false;
    }

    /**
     * 自定义tab点击或滚动到item后滚动调整smooth
     */
    private RecyclerView.SmoothScroller getCustomSmoothScroller() {
        LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(mRecyclerView.getContext()){
            /**
             * 单像素对应的滚动时间，控制这个时间可以间接控制滚动速度；首次滚动使用固定速度
             * @param displayMetrics
             * @return 每像素滚动耗时
             */
            @Override
            public float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // The flag lives on the helper, so only the first speed query across all scrollers
                // this helper creates gets the fixed rate of 50 ms per inch; at densityDpi 480
                // that is about 0.104 ms per pixel. Later queries use the library default.
                if (isFirstCreateCustomScroller){
                    isFirstCreateCustomScroller = false;
                    return 50f / displayMetrics.densityDpi;
                }
                return super.calculateSpeedPerPixel(displayMetrics);
            }

            @Override
            public int getVerticalSnapPreference() {
                // The snap preference is passed to calculateDtToFit, which ignores it and aligns
                // the item's top with the header's effective bottom instead.
                return SNAP_TO_START;
            }

            /**
             * 加载不同类型的滚动控制器
             * @param targetPosition
             * @return 滚动方向向量
             */
            @Nullable
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // The direction comes from the list's own layout manager when it is a staggered
                // grid or linear one, so the scroll can head toward a target that is not yet laid
                // out.
                if (mRecyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager){
                    return ((StaggeredGridLayoutManager)  mRecyclerView.getLayoutManager()).computeScrollVectorForPosition(targetPosition);
                }else if (mRecyclerView.getLayoutManager() instanceof LinearLayoutManager){
                    return ((LinearLayoutManager)  mRecyclerView.getLayoutManager()).computeScrollVectorForPosition(targetPosition);
                }
                return super.computeScrollVectorForPosition(targetPosition);
            }

            @Override
            public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                // Example: with the header bottom at 200, nothing pinned yet and a 100 px sticky
                // item on screen, the target line is 300. An item whose top is at 800 gets dt =
                // 300 - 800 = -500, so content moves up 500 px and the item lands just under the
                // space the sticky item takes once pinned.
                int dt = calculateStickLayoutBottom(mAhStickyHeaderLayout,mRecyclerView) - viewStart;
                if (dt != 0){
                    AHDxLog.d(TAG,"offset:  "+dt);
                    // A nonzero offset means the list is still moving, so linkage is paused until
                    // the idle state adds the listener back. Otherwise items passing the header
                    // edge would change the selected tab mid-scroll.
                    removeStickyTabChangeListener(iStickyTabChangeListener);
                }
                return dt;
            }
        };

        return linearSmoothScroller;
    }


    private int calculateStickLayoutBottom(AHStickyHeaderLayout stickyHeaderLayout,RecyclerView recyclerView) {
        if (stickyHeaderLayout != null && recyclerView != null){
            int stickyBottom = stickyHeaderLayout.getBottom();
            // When nothing is pinned yet, the height of the first laid-out sticky item is added,
            // to allow for the space that item takes once pinned. Sticky items that are not laid
            // out are skipped.
            if (!stickyHeaderLayout.isHavesStickChild()){
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter instanceof IRecyclerItemStickyChecker){
                    IRecyclerItemStickyChecker itemStickyChecker = (IRecyclerItemStickyChecker) adapter;
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    if (layoutManager !=null){
                        for (int i = 0; i < layoutManager.getItemCount(); i++) {
                            boolean shouldSticky = itemStickyChecker.shouldSticky(i);
                            if (!shouldSticky) continue;
                            View itemView = layoutManager.findViewByPosition(i);
                            if (itemView != null){
                                return stickyBottom + itemView.getMeasuredHeight();
                            }
                        }
                    }
                }
            }
            return stickyBottom;
        }
        // Zero when either the header layout or the list is missing.
        return 0;
    }

    /**
     * 根据tabId获取列表对应position
     * @param tabId
     * @return 列表position，未找到为-1
     */
    private int getDataPositionByTabId(String tabId) {
        if (TextUtils.isEmpty(tabId)){
            return -1;
        }
        // Only AHBaseTypeAdapter data is searched. The first item whose itemData.tabId equals the
        // id gives the position, which relies on adapter order matching list positions.
        if (mRecyclerView != null && mRecyclerView.getAdapter() instanceof AHBaseTypeAdapter){
            AHBaseTypeAdapter typeAdapter = (AHBaseTypeAdapter) mRecyclerView.getAdapter();
            List<AHDXCDataItem> adapterData = typeAdapter.getData();
            if (adapterData == null){
                return -1;
            }
            for (int i = 0; i < adapterData.size(); i++) {
                AHDXCDataItem ahdxcDataItem = adapterData.get(i);
                JSONObject itemData = JsonUtils.safeGetJsonObject(ahdxcDataItem.rawJsonObj, "itemData");
                if (itemData != null){
                    String safeTabId = (String) JsonUtils.safeGetValueV2(itemData,"tabId",String.class,"");
                    if (tabId.equals(safeTabId)){
                        return i;
                    }
                }
            }
        }
        return -1;
    }


    /**
     * 注册tab数据获取方法
     */
    private void registerTabDataEvaluator() {
        if (TextUtils.isEmpty(mContextContainerId)){
            return;
        }
        AHDxTabUtil.registerTabDataEvaluator(mContextContainerId, new IAHDxEvaluator() {
            @Override
            public Object getValue(@Nullable Object[] param) {
                // The cached item is read at call time, so the evaluator returns the raw JSON of
                // whatever parseTabDataItem stored most recently, or null.
                if (mTabDataItem != null){
                    return mTabDataItem.rawJsonObj;
                }
                return null;
            }
        });
    }

    /**
     * 取消注册tab数据获取方法
     */
    private void unRegisterTabDataEvaluator() {
        if (TextUtils.isEmpty(mContextContainerId)) {
            return;
        }
        AHDxTabUtil.unRegisterTabDataEvaluator(mContextContainerId);
    }
}
