/*
 * Hosts a tab strip, drawn by a DinamicX card, above a ViewPager2 with one fragment page per tab.
 * setTabData filters the raw item data into TabItemData entries, hides the view when none remain,
 * and sets up or refreshes the FragmentAdapter. It then finds or creates the card and binds it
 * again only when the raw JSON differs from the last bound snapshot. When the card widget builds
 * its TabLayout, the render callback registered under the nested layout's container ID attaches a
 * TabLayoutMediator and selects the default tab. tabFragmentProvider and mNestedTabFrameLayout
 * must be set before the first setTabData call. onDestroy removes the callback and the evaluator
 * registered under that container ID.
 */
package com.briretec.ahdxcontainer.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.briretec.ahdxcontainer.R;
import com.briretec.ahdxcontainer.api.AbsDXFragmentProvider;
import com.briretec.ahdxcontainer.api.IAHDXCViewPageItem;
import com.briretec.ahdxcontainer.bean.AHDXCDataItem;
import com.briretec.ahdxcontainer.card.AHDXBaseCardView;
import com.briretec.ahdxcontainer.utils.AHDxTabUtil;
import com.briretec.ahdxcontainer.utils.DXFragmentUtil;
import com.briretec.ahdxcontainer.widget.DXAHTabSegmentViewWidgetNode;
import com.briretec.dinamicX.api.IAHDxEvaluator;
import com.briretec.dinamicX.utils.JsonUtils;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.taobao.android.dinamicx.notification.DXNotificationResult;
import com.taobao.android.dinamicx.notification.IDXNotificationListener;
import com.taobao.android.dinamicx.template.download.DXTemplateItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tab嵌套的容器类
 * <p>
 * 用于将一个tab及其多个page放在一个FrameLayout中，独立于外层管理
 */
class AHDXCTabFrameLayout extends FrameLayout {

    /**
     * Pages match mTabItemDataList by position, so tab positions from getTabPositionByTabId index
     * straight into the pager.
     */
    ViewPager2                                        mViewPager;
    FragmentAdapter                                   mAdapter;
    /**
     * Holds the tab card; getTabCardView reuses a card only when this parent has exactly one
     * child.
     */
    FrameLayout                                       mTablayoutParent;
    /**
     * Read only when the adapter is first created, to get the FragmentActivity that owns the
     * pages.
     */
    AHDXCNestedTabFrameLayout.AbsTabFragmentProvider  tabFragmentProvider;
    //正常模板监听
    private IDXNotificationListener mTemplateDownladListener = new IDXNotificationListener() {
        // Re-renders the tab card when a download finishes templates it uses, as needNotify
        // decides; does nothing before the card exists.
        @Override
        public void onNotificationListener(DXNotificationResult dxNotificationResult) {
            // 更新卡片信息, 主要是模板变更后的更新
            //没有完成的模板就跳过
            List<DXTemplateItem> list = dxNotificationResult.finishedTemplateItems;
            // A notification with no finished templates cannot change the card, so it is ignored.
            if (list == null || list.size() <= 0) {
                return;
            }
            if (mTabDXCardView == null) {
                return;
            }

            if (mTabDXCardView.needNotify(dxNotificationResult.finishedTemplateItems)) {
                mTabDXCardView.reRenderView(true);
            }
        }
    };
    /**
     * Found in mTablayoutParent or created on each setTabData call, then kept for the template
     * listener.
     */
    private AHDXBaseCardView              mTabDXCardView;
    private AHDXCNestedTabFrameLayout     mNestedTabFrameLayout;
    /**
     * Replaced by a new list on each setTabData call, in the same order as the accepted tabList
     * entries.
     */
    private List<TabItemData>             mTabItemDataList;
    /**
     * Snapshot from safeCloneJSONObject of the last raw JSON bound to the card, compared on the
     * next call to skip an identical bind.
     */
    private JSONObject                    lastTabRenderData;
    /**
     * Empty when absent; an empty or unknown id resolves to position 0 through
     * getTabPositionByTabId.
     */
    private String                        mDefaultSelectedTabId;
    private AbsDXFragmentProvider         customFragmentProvider;
    /**
     * Registered under the container ID each time the card is bound again, so it is in place when
     * the widget hands over its TabLayout.
     */
    private DXAHTabSegmentViewWidgetNode.AHTabRenderCallback mTabRenderCallback = new DXAHTabSegmentViewWidgetNode.AHTabRenderCallback() {
        // The configuration strategy sets nothing on each tab; the mediator only links the
        // widget's TabLayout to mViewPager's pages and selection.
        @Override
        public void onCreateView(@NonNull TabLayout tabLayout) {
        /** Attach TabLayout and ViewPager */
        TabLayoutMediator mediator =
                new TabLayoutMediator(tabLayout, mViewPager,
                        new TabLayoutMediator.TabConfigurationStrategy() {
                            @Override
                            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {

                            }
                        });
        mediator.attach();

        // 触发首次切换
        AHDXCTabFrameLayout.this.post(new Runnable() {
            // Posted, so the jump to the default tab runs after attach returns and the current
            // message finishes, and uses the default id current at that point.
            @Override
            public void run() {
                // 重置到默认tabId对应的位置
                mViewPager.setCurrentItem(getTabPositionByTabId(mDefaultSelectedTabId), false);
            }
        });
        }
    };

    public AHDXCTabFrameLayout(@NonNull Context context) {
        this(context, null);
    }

    public AHDXCTabFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // The layout must contain the tab group and the pager ids, because both lookups below
        // depend on them.
        View.inflate(context, R.layout.ahdxc_tabpage_layout, this);
        mTablayoutParent = (FrameLayout) findViewById(R.id.ahdxc_tabpage_tab_group);
        mViewPager = (ViewPager2) findViewById(R.id.ahdxc_tabpage_viewpager);
    }

    /**
     * * // 入参
     * "tabList": [
     * {
     * "tabName": "这是标签名称这是标签名称",
     * "tabId": "1_demo_tab_id",
     * "pageRoute": "com.briretec.client.mia.health.client.fragment.MIAHomeHealthFragment"
     * },
     * {
     * "tabName": "这是标签名称这是标签名称",
     * "tabId": "2_demo_tab_id",
     * "pageRoute": "com.briretec.client.mia.health.client.fragment.MIAHomeHealthFragment"
     * },
     * {
     * "tabName": "这是标签名称这是标签名称",
     * "tabId": "3_demo_tab_id",
     * "pageRoute": "com.briretec.client.mia.health.client.fragment.MIAHomeHealthFragment"
     * }
     * ],
     * "defaultSelectedTabId": "1_demo_tab_id"
     * <p>
     * 过滤数据
     * <p>
     * 过滤规则：
     * <p>
     * 1、只过滤tabList中的数据结构：保证 tabId、pageRoute这些字段都有值
     * <p>
     * 2、根据tabId进行去重，即保证每个tab是有唯一的tabId
     * <p>
     * <p>
     * * 注意：
     * <p>
     * 1、defaultSelectedTabId不做合法性检测，UI会自动处理。如果找不到默认的tabId，就自动选择第一个。
     * <p>
     * 2、每个tab之间没限制
     *
     * @param dxcDataItem
     */
    private void filterInvalidData(AHDXCDataItem dxcDataItem, @NonNull List<TabItemData> outList) {
        // Returning early leaves outList empty, so setTabData hides this view.
        if (dxcDataItem == null) {
            return;
        }
        if (dxcDataItem.rawJsonObj == null) {
            return;
        }
        JSONObject tabDXCardData = JsonUtils.safeGetJsonObject(dxcDataItem.rawJsonObj, "itemData");
        if (tabDXCardData == null) {
            return;
        }
        // Read before the tabList check, so the default id is kept even when tabList is missing.
        mDefaultSelectedTabId = JsonUtils.safeGetValueV2(tabDXCardData, "defaultSelectedTabId", String.class, "");
        JSONArray tabListJArr = JsonUtils.safeGetJsonArray(tabDXCardData, "tabList");
        if (tabListJArr == null) {
            return;
        }
        // Keeps the original JSON objects that pass, so the card renders only accepted tabs.
        // Example: [{tabId:a,pageRoute:x}, {tabId:a,pageRoute:y}, {tabId:b}] keeps only the first
        // entry: the second repeats a, and the third has no pageRoute.
        JSONArray filterJArr = new JSONArray();
        // Keyed by tabId, so the first entry with a given id wins and later duplicates are
        // dropped.
        Map<String, TabItemData> filterMap = new HashMap<>();
        for (Object itemO : tabListJArr) {
            if (!(itemO instanceof JSONObject)) {
                continue;
            }
            TabItemData itemData = JsonUtils.safeToJavaObject(TabItemData.class, (JSONObject) itemO);
            if (itemData == null) {
                continue;
            }

            // 数据非法
            if (!itemData.isValid()) {
                continue;
            }
            // 不允许重复的tabId
            if (filterMap.containsKey(itemData.tabId)) {
                continue;
            }
            // 检测成功
            filterJArr.add(itemO);
            // 记录已经添加过的tabId
            filterMap.put(itemData.tabId, itemData);

            // 输出列表
            outList.add(itemData);
        }
        // 替换tabList字段
        tabDXCardData.put("tabList", filterJArr);
    }

    private AHDXBaseCardView getTabCardView() {
        // Zero children or more than one means there is no reusable card, and setTabData adds a
        // fresh one.
        if (mTablayoutParent.getChildCount() != 1) {
            return null;
        }
        View childView = mTablayoutParent.getChildAt(0);
        if (childView instanceof AHDXBaseCardView) {
            return (AHDXBaseCardView) childView;
        }
        return null;
    }

    /**
     * 通过tabId查找Tab的索引. 找不到就返回0
     */
    private int getTabPositionByTabId(String tabId) {
        // Example with tabs [a,b,c]: "c" gives 2, while "z", empty or null give 0, so the first
        // tab is the fallback.
        if (TextUtils.isEmpty(tabId)) {
            return 0;
        }

        if (mTabItemDataList != null && mTabItemDataList.size() > 0) {
            for (int i = 0; i < mTabItemDataList.size(); i++) {
                if (tabId.equals(mTabItemDataList.get(i).tabId)) {
                    return i;
                }
            }
        }

        return 0;
    }

    /**
     * Compares the two toString forms; null, empty or failing input gives false, so such data is
     * always bound again.
     */
    private boolean isJsonEqual(JSONObject sourceData, JSONObject targetData) {
        if (sourceData == null || targetData == null) {
            return false;
        }
        if (sourceData.size() <= 0 || targetData.size() <= 0) {
            return false;
        }

        try {
            String sourceStr = sourceData.toString();
            String targetStr = targetData.toString();
            if (TextUtils.isEmpty(sourceStr) || TextUtils.isEmpty(targetStr)) {
                return false;
            }
            return sourceStr.equals(targetStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Null until the adapter exists, and null when the current page's fragment is not cached or
     * holds no RecyclerView.
     */
    public RecyclerView getCurRecyclerView() {
        RecyclerView resultView = null;
        if (mViewPager != null && mAdapter != null) {
            resultView = mAdapter.getRecyclerViewByPosition(mViewPager.getCurrentItem());
        }
        return resultView;
    }

    /**
     * Does nothing when no nested layout was set, since the registrations are keyed by its
     * container ID.
     */
    public void onDestroy() {
        if (mNestedTabFrameLayout != null) {
            DXAHTabSegmentViewWidgetNode.removeTabRenderCallback(mNestedTabFrameLayout.getContainerID());
            AHDxTabUtil.unRegisterTabDataEvaluator(mNestedTabFrameLayout.getContainerID());
        }
    }

    /**
     * Stored for an adapter created later, and passed straight to the adapter if it already
     * exists.
     */
    public void setCustomFragmentProvider(AbsDXFragmentProvider customFragmentProvider) {
        this.customFragmentProvider = customFragmentProvider;

        if (mAdapter != null) {
            mAdapter.setCustomFragmentProvider(customFragmentProvider);
        }
    }

    public void setNestedTabFrameLayout(AHDXCNestedTabFrameLayout nestedTabFrameLayout) {
        this.mNestedTabFrameLayout = nestedTabFrameLayout;
    }

    public void setTabData(AHDXCDataItem dxcDataItem) {
        // A new list each time, so the adapter and the position lookups below see only this call's
        // tabs.
        mTabItemDataList = new ArrayList<>();

        mDefaultSelectedTabId = "";
        filterInvalidData(dxcDataItem, mTabItemDataList);

        // 如果数据为空, 就隐藏
        if (mTabItemDataList == null || mTabItemDataList.isEmpty()) {
            // 隐藏
            setVisibility(GONE);
            return;
        }

        // 显示
        setVisibility(VISIBLE);

        // 绑定适配器
        if (mAdapter == null) {
            // First call: tabFragmentProvider must already be set, because its activity owns the
            // adapter.
            mAdapter = new FragmentAdapter(tabFragmentProvider.getFragmentActivity());
            mAdapter.setTabItemDataList(mTabItemDataList);
        } else {
            mAdapter.setTabItemDataList(mTabItemDataList);

            // The position is resolved against the new list, because mTabItemDataList was replaced
            // above. It picks the one cached fragment that may survive the refresh.
            mAdapter.onNonFirstRefresh(getTabPositionByTabId(mDefaultSelectedTabId));
        }
        mAdapter.setCustomFragmentProvider(customFragmentProvider);
        // Assigned again on every call, including when the same adapter instance is reused.
        mViewPager.setAdapter(mAdapter);

        // 没有则创建一个view
        mTabDXCardView = getTabCardView();

        if (mTabDXCardView == null) {
            mTabDXCardView = new AHDXBaseCardView(getContext()) {
                @Override
                public String getEngineIdentifier() {
                    // Uses the nested container ID as the engine key, the same key used for the
                    // render callback and the evaluator.
                    return mNestedTabFrameLayout.getContainerID();
                }
            };
            mTablayoutParent.addView(mTabDXCardView);
        }

        // Removing before adding keeps repeated setTabData calls from stacking copies of the same
        // listener.
        mNestedTabFrameLayout.removeTemplateDownloadListener(mTemplateDownladListener);
        mNestedTabFrameLayout.addTemplateDownloadListener(mTemplateDownladListener);

        // 绑定数据
        if (isJsonEqual(lastTabRenderData, dxcDataItem.rawJsonObj)) {
            // 相同不更新界面
        } else {
            // Registered before bindData, so the callback is present before the card renders its
            // tab widget.
            DXAHTabSegmentViewWidgetNode.addTabRenderCallback(mNestedTabFrameLayout.getContainerID(), mTabRenderCallback);

            // Snapshot taken before binding, so the next call can compare against exactly what was
            // bound here.
            lastTabRenderData = JsonUtils.safeCloneJSONObject(dxcDataItem.rawJsonObj);
            mTabDXCardView.bindData(dxcDataItem.getDXTemplateItem(), dxcDataItem.rawJsonObj);

            // The evaluator returns this call's raw JSON; it is replaced only when the data
            // changes, because equal data skips this branch.
            AHDxTabUtil.registerTabDataEvaluator(mNestedTabFrameLayout.getContainerID(), new IAHDxEvaluator() {
                @Override
                public Object getValue(@Nullable Object[] objects) {
                    return dxcDataItem.rawJsonObj;
                }
            });
        }

        // 改变默认位置
        mViewPager.setCurrentItem(getTabPositionByTabId(mDefaultSelectedTabId), false);
    }

    public void setTabFragmentProvider(AHDXCNestedTabFrameLayout.AbsTabFragmentProvider tabFragmentProvider) {
        this.tabFragmentProvider = tabFragmentProvider;
    }

    /**
     * Caches one fragment per tabId, so the same tab returns the same instance across
     * createFragment calls until onNonFirstRefresh trims the cache.
     */
    public static class FragmentAdapter extends FragmentStateAdapter {

        private List<TabItemData>       tabItemDataList;
        private FragmentActivity        mFragmentActivity;
        //记录是否需要进行内部fragment的刷新
        private boolean                 shouldCheckReservedFragment = false;
        /**
         * Filled only by createFragment with non-empty tabIds taken from filtered items.
         */
        private Map<String, Fragment>   tabId2Fragment              = new HashMap<>();
        private Map<String, RecyclerView> tabId2RecyclerView = new HashMap<>();
        private AbsDXFragmentProvider     customFragmentProvider;

        public FragmentAdapter(@NonNull FragmentActivity fragmentActivity) {
            super(fragmentActivity);
            mFragmentActivity = fragmentActivity;
        }

        /**
         * Depth-first search in child order; returns the first RecyclerView found, even one nested
         * inside an earlier sibling's subtree.
         */
        private RecyclerView findChildRecyclerView(ViewGroup groupView) {

            if (groupView == null) {
                return null;
            }
            int childCount = groupView.getChildCount();
            // 失败快速返回
            if (childCount <= 0) {
                return null;
            }

            for (int i = 0; i < childCount; i++) {
                View childView = groupView.getChildAt(i);
                if (childView instanceof RecyclerView) {
                    return (RecyclerView) childView;
                } else if (childView instanceof ViewGroup) {
                    RecyclerView childRecyclerView = findChildRecyclerView((ViewGroup) childView);
                    if (childRecyclerView != null) {
                        return childRecyclerView;
                    }
                }
            }

            // 查找失败
            return null;
        }

        /**
         * 需要对内部保留的fragment进行刷新操作
         *
         * @param innerFragment 要刷新的内部fragment
         */
        private void handleReservedFragmentRefresh(Fragment innerFragment) {
            // A fragment that is already added is left alone. Otherwise a one-shot lifecycle
            // callback waits for its view and then calls onRefresh.
            if (innerFragment == null) {
                return;
            }
            // 判断fragment是否已经被外部刷新了view
            // 如果没有，需要主动刷新一下.
            if (!innerFragment.isAdded()) {
                FragmentManager supportFragmentManager = mFragmentActivity.getSupportFragmentManager();
                supportFragmentManager.registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
                    @Override
                    public void onFragmentViewCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull View v, @Nullable Bundle savedInstanceState) {
                        if (f == innerFragment) {
                            // Unregistering first makes the refresh fire at most once, on the
                            // first view creation of this fragment.
                            fm.unregisterFragmentLifecycleCallbacks(this);

                            if (innerFragment instanceof IAHDXCViewPageItem) {
                                IAHDXCViewPageItem infoFragment = (IAHDXCViewPageItem) innerFragment;
                                infoFragment.onRefresh();
                            }
                        }
                    }
                }, false);
            }
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            TabItemData itemData = tabItemDataList.get(position);
            // Invalid entries get a new EmptyFragment that is never cached.
            if (itemData == null || TextUtils.isEmpty(itemData.pageRoute)) {
                return new EmptyFragment();
            }

            // 优先复用
            Fragment innerFragment = tabId2Fragment.get(itemData.tabId);
            if (innerFragment != null) {
                // Only the first cache hit after onNonFirstRefresh runs the refresh check; the
                // flag is cleared on a hit or a miss.
                if (shouldCheckReservedFragment) {
                    shouldCheckReservedFragment = false;
                    handleReservedFragmentRefresh(innerFragment);
                }
                return innerFragment;
            }

            if (shouldCheckReservedFragment) {// 命中保留cell时,用完需要reset
                shouldCheckReservedFragment = false;
            }
            // 第一：自定义外部依赖
            if (customFragmentProvider != null) {
                innerFragment = customFragmentProvider.getFragment(itemData.pageRoute);
            }

            // 第二：统一路由工程
            if (innerFragment == null) {
                innerFragment = DXFragmentUtil.getFragment(itemData.pageRoute);
            }
            if (innerFragment == null) {
                return new EmptyFragment();
            }

            tabId2Fragment.put(itemData.tabId, innerFragment);
            return innerFragment;
        }

        @Override
        public int getItemCount() {
            // tabItemDataList must be set before the pager queries the adapter; setTabData sets it
            // right after construction.
            return tabItemDataList.size();
        }

        public RecyclerView getRecyclerViewByPosition(int position) {
            // The position must be within tabItemDataList; getCurRecyclerView passes the pager's
            // current item.
            TabItemData itemData = tabItemDataList.get(position);
            if (itemData == null || TextUtils.isEmpty(itemData.tabId)) {
                return null;
            }
            Fragment fragment = tabId2Fragment.get(itemData.tabId);
            if (fragment == null) {
                return null;
            }
            // The view is null before the fragment creates it, which falls to the null branch.
            View resultView = fragment.getView();
            if (resultView instanceof ViewGroup) {
                // 查找RecyclerView
                return findChildRecyclerView((ViewGroup) resultView);
            } else {
                return null;
            }
        }

        /**
         * 非第一次刷新，需要执行的逻辑
         */
        public void onNonFirstRefresh(int position) {
            // 记录现有的fragment引用
            shouldCheckReservedFragment = true;
            // Example: cache {a,b,c}, new list [c,d], position 0 gives "c". The new cache holds
            // only c, and only if c implements IAHDXCViewPageItem. An out-of-range position leaves
            // the id empty, which matches no cached key, so the cache is emptied.
            if (tabId2Fragment != null && tabId2Fragment.size() > 0) {
                String reservedTabId = "";
                if (tabItemDataList != null && position >= 0
                        && tabItemDataList.size() > position && tabItemDataList.get(position) != null
                        && !TextUtils.isEmpty(tabItemDataList.get(position).tabId)) {
                    reservedTabId = tabItemDataList.get(position).tabId;
                }
                Fragment reservedFragment = tabId2Fragment.get(reservedTabId);
                // 清空老的信息
                tabId2Fragment = new HashMap<>();
                if (reservedFragment instanceof IAHDXCViewPageItem) {
                    tabId2Fragment.put(reservedTabId, reservedFragment);
                }
            }
        }

        public void setCustomFragmentProvider(AbsDXFragmentProvider customFragmentProvider) {
            this.customFragmentProvider = customFragmentProvider;
        }

        public void setTabItemDataList(List<TabItemData> tabItemDataList) {
            // Null is ignored, so the previous list stays in use.
            if (tabItemDataList != null) {
                this.tabItemDataList = tabItemDataList;
            }
        }
    }

    /**
     * Filled from each tabList JSON object by safeToJavaObject, by field name.
     */
    public static class TabItemData {
        public String tabId;
        public String pageRoute;

        public boolean isValid() {
            // Both fields are required; filterInvalidData drops entries missing either one.
            if (TextUtils.isEmpty(pageRoute) || TextUtils.isEmpty(tabId)) {
                return false;
            }
            return true;
        }
    }
}
