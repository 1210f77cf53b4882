/*
 * Hosts a list of DinamicX cards in a RecyclerView and keeps the view, its layout manager,
 * decoration, adapter and item data in step with a container module's JSON configuration. initView
 * creates the RecyclerView class that fits the container type, and initData or append then
 * configure it, assign view types, stamp each item's raw JSON with a "context" object (1-based
 * position, container id, optional business context) and hand the list to the adapter. Later
 * updates find items by data id or by module name and type, mark them for forced rendering and
 * notify single positions. Template download notices from the per-container DinamicX engine fan
 * out to registered listeners. The default listener refreshes visible cards whose awaited template
 * has arrived.
 */
package com.briretec.ahdxcontainer;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.alibaba.fastjson.JSONObject;
import com.briretec.ahdxcontainer.api.DXCardRenderCallback;
import com.briretec.ahdxcontainer.api.IViewProvider;
import com.briretec.ahdxcontainer.bean.AHDXCDataItem;
import com.briretec.ahdxcontainer.bean.AHDXCGlobalBean;
import com.briretec.ahdxcontainer.bean.AHDXContainerModule;
import com.briretec.ahdxcontainer.linear.AHDXCDSimpleLinearAdapter;
import com.briretec.ahdxcontainer.linear.AHDXCNestedParentLinearAdapter;
import com.briretec.ahdxcontainer.linear.CustomLinearLoutManager;
import com.briretec.ahdxcontainer.render.AHDXCViewTypeGenerator;
import com.briretec.ahdxcontainer.render.AHDXContainerRenderManager;
import com.briretec.ahdxcontainer.render.AHDinamicNativeRender;
import com.briretec.ahdxcontainer.render.AHDinamicXRender;
import com.briretec.ahdxcontainer.utils.Constants;
import com.briretec.ahdxcontainer.view.AHDXCardRootView;
import com.briretec.ahdxcontainer.waterfall.AHDXCStaggeredGridAdapter;
import com.briretec.client.view.recyclerview.AHLoadMoreRecyclerView;
import com.briretec.client.view.recyclerview.AHNestedParentRecyclerView;
import com.briretec.client.view.recyclerview.AHNestedParentRecyclerView2;
import com.briretec.client.view.recyclerview.adapter.AHBaseTypeAdapter;
import com.briretec.client.view.recyclerview.itemdecoration.AHStaggeredGridSpaceDecoration;
import com.briretec.client.view.recyclerview.layoutmanger.AHStaggeredGridLayoutManager;
import com.briretec.dinamicX.AlihDinamicXManager;
import com.briretec.dinamicX.utils.AHDxLog;
import com.briretec.dinamicX.utils.DXDataUtils;
import com.briretec.dinamicX.utils.JsonUtils;
import com.briretec.dinamicX.utils.ScreenUtils;
import com.taobao.android.dinamicx.DinamicXEngine;
import com.taobao.android.dinamicx.notification.DXNotificationResult;
import com.taobao.android.dinamicx.notification.IDXNotificationListener;
import com.taobao.android.dinamicx.template.download.DXTemplateItem;

import java.util.ArrayList;
import java.util.List;

public class AHDXContainerEngine {
    private static final String TAG = "AHDXContainerEngine";

    private Context mContext;
    /**
     * Created lazily by the configure*Adapter methods or the fallback in configRecyclerView, so it
     * is null until initData has run; append dereferences it without a check.
     */
    private AHBaseTypeAdapter<AHDXCDataItem> mAdapter;
    /**
     * Created by initView; most public methods guard against it being null or of another class,
     * but notifyVisibleItemChange and the configure methods dereference it directly.
     */
    private RecyclerView mRecyclerView;
    /**
     * Obtained from AlihDinamicXManager under mContainerId and destroyed under the same key in
     * onDestroy.
     */
    private DinamicXEngine mDinamicXEngine;
    /**
     * Shared by every adapter the engine creates and reset whenever a new adapter replaces the old
     * one.
     */
    private AHDXCViewTypeGenerator viewTypeGenerator = new AHDXCViewTypeGenerator();
    /**
     * Holds the renderers registered in initRender; the same manager is passed to every adapter,
     * so a render callback set once applies whichever adapter is current.
     */
    private AHDXContainerRenderManager renderManager = new AHDXContainerRenderManager();
    /**
     * Built from the caller's id plus this instance's hash code, so two containers created with
     * the same id still get separate DinamicX engines.
     */
    private String mContainerId;
    /**
     * Read each time the view's load-more callback fires, so replacing it through
     * setLoadMoreListener takes effect without re-registering on the view.
     */
    private AHDXContainerEngine.OnLoadMoreListener mOnLoadListener;
    /**
     * Cached so the configure methods can tell whether the manager still attached to the view is
     * the one this engine built and can be reused.
     */
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Cleared by configLinear so that switching back to a waterfall layout builds and attaches a
     * fresh decoration.
     */
    private RecyclerView.ItemDecoration mItemDecoration;
    /**
     * Gates doLoadMore and is only pushed to the view when it actually changes in
     * setLoadMoreEnabled.
     */
    private boolean mLoadMoreEnable  = false;
    private static boolean hasInitialize = false;
    /**
     * Optional; when null, items get no "bizContext" entry.
     */
    private IDataBizContextProvider mDataBizContextProvider;
    /**
     * Guarded by its own monitor because adds, removes and the engine's notification callback may
     * come from different threads.
     */
    private final List<IDXNotificationListener> mTemplateDownloadListeners = new ArrayList<>();
    // 如果外部主动设置了值，使用外部设置的值，初始值为null，表示使用容器的json配置值
    private Boolean canScrollVertically = null;
    /**
     * Only read when a nested-parent adapter is created, so it must be set before initData builds
     * that adapter to have any effect.
     */
    private IViewProvider nestedLastItemProvider;

    /**
     * Instance field initializers, including the two listener fields declared further down, run
     * before this body, so both listeners are non-null when registered here.
     */
    public AHDXContainerEngine(Context context, String containerId) {

        mContext = context;
        if (context == null) {
            throw new IllegalArgumentException("context is null!");
        }
        // For example an id "feed" with hash code 12345 becomes "feed_12345", which is both the
        // engine key and the "containerID" written into every item's context.
        mContainerId = containerId + "_" + this.hashCode();

        if (TextUtils.isEmpty(mContainerId)) {
            mContainerId = "DefauleAHDXContainerEngine";
        }

        // The engine must exist before initRender, which hands it to both renderers.
        mDinamicXEngine = AlihDinamicXManager.getInstance().getDxEngine(mContainerId);
        // The engine reports to this one listener, which forwards each notification to every entry
        // in mTemplateDownloadListeners, the default refresh listener included.
        mDinamicXEngine.registerNotificationListener(mDXEngineDownloadListener);

        // 注册默认的模板下载成功监听器
        addTemplateDownloadListener(mTemplateDownloadListener);
        // Registers the renderers under their type keys so the adapters can look them up by the
        // type each item asks for.
        initRender();
    }

    // 初始化Render
    private void initRender() {
        AHDinamicXRender dinamicXRender = new AHDinamicXRender(mDinamicXEngine);
        // 注册DX Render
        renderManager.register("dx", dinamicXRender);

        // 注册DX Native Render
        AHDinamicNativeRender dinamicNativeRender = new AHDinamicNativeRender(mDinamicXEngine);
        // The native renderer shares the same DinamicX engine as the "dx" renderer.
        renderManager.register(AHDinamicNativeRender.RENDER_TYPE, dinamicNativeRender);
    }

    // 添加一段数据
    public void append(AHDXContainerModule module) {
        // An empty or missing page is treated as the end of the feed: a load-more view is told
        // there is no more, and adapter data is left untouched.
        if (module == null || module.dataList == null || module.dataList.size() <= 0) {
            if (mRecyclerView instanceof AHLoadMoreRecyclerView) {
                ((AHLoadMoreRecyclerView) mRecyclerView).noMore(true);
            }

            return;
        }

        // Context must be added before the new items join the adapter list, because addContext
        // takes the current adapter size as the offset for the new positions.
        updateViewType(module.dataList);
        addContext(module.dataList, false);

        // Requires initData to have created the adapter first; the new items are added to the list
        // the adapter returns and handed back through setData.
        List<AHDXCDataItem> oldList = mAdapter.getData();
        if (oldList == null) {
            oldList = new ArrayList<>();
        }

        int oldListSize = oldList.size();
        oldList.addAll(module.dataList);

        // 更新
        mAdapter.setData(oldList);
        // Only the appended range is announced; with 10 old items and 5 new ones, positions 10 to
        // 14 are inserted, while their context positions read 11 to 15.
        mAdapter.notifyItemRangeInserted(oldListSize, module.dataList.size());
    }

    // 初始化数据, 如果已经有数据，则会刷新整个数据
    public void initData(AHDXContainerModule module) {
        // A module without a data list is ignored entirely, so neither view nor adapter is created
        // for it.
        if (module == null || module.dataList == null) {
            return;
        }

        // The view is created only once; later calls reuse it and only reconfigure layout and
        // adapter.
        if (mRecyclerView == null) {
            initView(module);
        }

        // 装饰全局配置
        configRecyclerView(module.global);

        // 添加数据
        updateViewType(module.dataList);
        addContext(module.dataList, true);
        // Replaces the whole data set, and isInit above restarts context positions at 1.
        mAdapter.setData(module.dataList);
        mAdapter.notifyDataSetChanged();
    }

    // 获取Adapter
    public AHBaseTypeAdapter getAdapter() {
        return mAdapter;
    }

    // 通知数据变化，刷新view
    public void notifyDataSetChanged() {
        if (mAdapter == null) {
            return;
        }

        mAdapter.notifyDataSetChanged();
    }

    // 获取内容视图
    @Nullable
    public RecyclerView getContentView() {
        return mRecyclerView;
    }

    // 初始化视图， 不用再配置recyclerView的其他属性，例如：decoration,adapter等
    public void initView(AHDXContainerModule module) {
        // Defaults to a linear container when the module or its global config is missing.
        String containerType = Constants.ContainerType.LINEAR;
        if (module != null && module.global != null) {
            containerType = module.global.getContainerType();
        }

        // An existing view of the required class is kept, so calling this again with the same type
        // does not replace the view the caller already attached.
        if (Constants.ContainerType.NESTED_PARENT.equals(containerType)
            || Constants.ContainerType.NESTED.equals(containerType)) {
            if (!(mRecyclerView instanceof AHNestedParentRecyclerView)) {
                mRecyclerView = new AHNestedParentRecyclerView(mContext);
            }
        } else if (Constants.ContainerType.NESTED2.equals(containerType)) {
            if (!(mRecyclerView instanceof AHNestedParentRecyclerView2)) {
                mRecyclerView = new AHNestedParentRecyclerView2(mContext);
            }
        } else {
            if (!(mRecyclerView instanceof AHLoadMoreRecyclerView)) {
                mRecyclerView = new AHLoadMoreRecyclerView(mContext);
            }
        }

        // 禁用过度滚动效果
        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Turning off clipping and clipping to padding lets cards and padded content draw outside
        // their bounds.
        mRecyclerView.setClipChildren(false);
        mRecyclerView.setClipToPadding(false);

        // 禁用ItemAnimator
        mRecyclerView.setItemAnimator(null);
    }

    // 更新ViewType
    private void updateViewType(List<AHDXCDataItem> list) {
        // Each item gets a view type from the generator, keyed by its index within the list passed
        // in rather than its adapter position.
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                AHDXCDataItem itemInfo = list.get(i);
                viewTypeGenerator.modelToViewType(i, itemInfo);
            }
        }
    }

    // 添加上下文
    private void addContext(List<AHDXCDataItem> list, boolean isInit) {
        if (list == null) {
            return;
        }

        try {
            // 获取最新数据位置
            int curDataSize = 1;
            // Positions are 1-based: on init the first item is 1; on append with 10 items already
            // present the offset becomes 11.
            if (!isInit) {
                curDataSize += getCurDataSize();
            }

            // 逐个添加上下文
            for (int i = 0; i < list.size(); i++) {
                AHDXCDataItem item = list.get(i);
                // A null item or one without raw JSON ends the loop, so items after it receive no
                // context.
                if (item == null || item.rawJsonObj == null) {
                    return;
                }

                JSONObject context = new JSONObject();
                // For example the third item appended after 10 existing ones gets position 1 + 10
                // + 2 = 13.
                context.put("position", curDataSize + i);
                context.put("containerID", mContainerId);
                item.rawJsonObj.put("context", context);

                // 添加业务上下文
                addBizContext(context, item);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 为数据列表添加上下文，位置从1开始
    public void addDataListContext(List<AHDXCDataItem> list) {
        // Same stamping as addContext on init, but for lists the caller manages itself; positions
        // always start at 1, whatever the adapter holds.
        if (list == null) {
            return;
        }

        try {
            for (int i = 0; i < list.size(); i++) {
                AHDXCDataItem item = list.get(i);
                if (item == null || item.rawJsonObj == null) {
                    return;
                }

                JSONObject context = new JSONObject();
                // Index 0 becomes position 1, matching the 1-based positions used by addContext.
                context.put("position", i + 1);
                context.put("containerID", mContainerId);
                item.rawJsonObj.put("context", context);

                // 添加业务上下文
                addBizContext(context, item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 更新数据时，把老的上下文拷贝过去
    private void copyContext(JSONObject oldJsonObject, JSONObject newJsonObject) {
        // The old item's context object itself is moved onto the new JSON, so position, container
        // id and any business context survive a data update.
        if (oldJsonObject == null || newJsonObject == null) {
            return;
        }

        try {
            JSONObject context = oldJsonObject.getJSONObject("context");
            if (context == null) {
                return;
            }

            newJsonObject.put("context", context);
        } catch (Exception e) {
            e.printStackTrace();
            AHDxLog.e(TAG, "copyContext error:" + e.toString());
        }
    }

    // 添加业务上下文
    private void addBizContext(JSONObject context, AHDXCDataItem item) {
        // The provider is asked once per item with its module type and raw JSON; a null result
        // simply adds no "bizContext".
        if (context == null || item == null || mDataBizContextProvider == null) {
            return;
        }

        JSONObject bizContext = mDataBizContextProvider.customSingleDataBizContext(item.moduleType, item.rawJsonObj);
        if (bizContext != null) {
            context.put("bizContext", bizContext);
        }
    }

    // 获取当前数据位置
    private int getCurDataSize() {
        // Returns 0 when there is no adapter or no data yet, which makes an append before init
        // number positions from 1.
        if (mAdapter == null) {
            return 0;
        }

        if (mAdapter.getData() == null) {
            return 0;
        }

        return mAdapter.getData().size();
    }

    // 清理数据
    public void cleanData() {
        // Nothing is notified when there is no adapter or the data is already empty.
        if (mAdapter == null) {
            return;
        }

        if (mAdapter.getData() == null || mAdapter.getData().size() <= 0) {
            return;
        }

        try {
            // A new empty list is set instead of clearing the current one, then the whole view is
            // refreshed.
            List<AHDXCDataItem> list = new ArrayList<>();
            mAdapter.setData(list);
            mAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 加载更多数据
    public void doLoadMore() {
        // Ignored until setLoadMoreEnabled(true); only a load-more view can trigger the load.
        if (mLoadMoreEnable == false) {
            return;
        }

        if (mRecyclerView instanceof AHLoadMoreRecyclerView) {
            ((AHLoadMoreRecyclerView)mRecyclerView).doLoadMore();
        }
    }

    // 更新加载更多状态
    public void updateLoadMoreState(String state) {
        // Maps the string states to the view's load-more calls; unknown states and other view
        // classes are ignored.
        if (mRecyclerView instanceof AHLoadMoreRecyclerView) {
            if (Constants.LoadMoreStatus.STATUS_COMPLETE.equals(state)) {
                ((AHLoadMoreRecyclerView) mRecyclerView).loadMoreComplete();
            } else if (Constants.LoadMoreStatus.STATUS_NO_MORE.equals(state)) {
                ((AHLoadMoreRecyclerView) mRecyclerView).noMore(true);
            } else if (Constants.LoadMoreStatus.STATUS_ERROR.equals(state)) {
                ((AHLoadMoreRecyclerView) mRecyclerView).loadMoreError();
            } else if (Constants.LoadMoreStatus.STATUS_DO_LOADMORE.equals(state)) {
                ((AHLoadMoreRecyclerView) mRecyclerView).doLoadMore();
            }
        }
    }

    // 设置LoadMore监听器
    public void setLoadMoreListener(AHDXContainerEngine.OnLoadMoreListener listener) {
        // The field is stored even when the view is not a load-more view, but only such a view
        // gets a callback registered here.
        mOnLoadListener = listener;

        if (mRecyclerView instanceof AHLoadMoreRecyclerView) {
            ((AHLoadMoreRecyclerView) mRecyclerView).setOnLoadListener(new AHLoadMoreRecyclerView.OnLoadListener() {
                @Override
                public void onLoadMore() {
                    // Reads the field at call time, so a later listener or null replaces this one
                    // without touching the view.
                    if (mOnLoadListener != null) {
                        mOnLoadListener.onLoadMore();
                    }
                }
            });
        }
    }

    // 交给外部loadMore属性,默认为false
    public void setLoadMoreEnabled(boolean enable) {
        // Equal values return early, so the view is only updated on a real change.
        if (mLoadMoreEnable == enable) {
            return;
        }

        mLoadMoreEnable = enable;

        if  (mRecyclerView instanceof AHLoadMoreRecyclerView) {
            ((AHLoadMoreRecyclerView)mRecyclerView).setLoadMoreEnabled(enable);
        }
    }

    // 设置是否自动进行加载更多
    public void setAutoLoadMore(boolean enable, int minCount) {
        // Passed straight to the load-more view; minCount is interpreted by that view.
        if (mRecyclerView instanceof AHLoadMoreRecyclerView) {
            ((AHLoadMoreRecyclerView)mRecyclerView).setAutoLoadMore(enable, minCount);
        }
    }

    /**
     *  设置 RecyclerView 是否可以垂直滚动，默认不设置与容器配置保持一致
     * @param canScroll
     */
    public void setCanScrollVertically(boolean canScroll) {
        // Stored first so that layout managers created later by configLinear or the fallback also
        // get the value applied.
        this.canScrollVertically = canScroll;
        setLayoutManagerCanScrollVertically();
    }

    // LoadMore监听接口
    public interface OnLoadMoreListener {
        /**
         * Called from the view's load-more trigger through the wrapper set in setLoadMoreListener.
         */
        void onLoadMore();
    }

    // 插入模板下载监听器
    public void addTemplateDownloadListener(IDXNotificationListener listener) {
        // Null listeners are ignored, so the list never holds null entries.
        if (listener == null) {
            return;
        }

        // Uses the same monitor as notifyTemplateDownloadListeners, which copies the list before
        // iterating.
        synchronized (mTemplateDownloadListeners) {
            mTemplateDownloadListeners.add(listener);
        }
    }

    // 移除模板下载监听器
    public void removeTemplateDownloadListener(IDXNotificationListener listener) {
        if (listener == null) {
            return;
        }

        synchronized (mTemplateDownloadListeners) {
            mTemplateDownloadListeners.remove((listener));
        }
    }

    // 设置渲染统计回调
    public void setRenderCallback(DXCardRenderCallback callback) {
        // A null callback is ignored, so an existing callback cannot be cleared through this
        // method.
        if (callback == null) {
            return;
        }

        renderManager.setRenderCallback(callback);
    }

    /**
     * 设置自定义的上下文数据
     *
     * @param provider
     */
    public void setDataBizContextProvider(IDataBizContextProvider provider) {
        // Applied only to items stamped after this call; items already in the adapter keep their
        // context.
        this.mDataBizContextProvider = provider;
    }

    // 获取containerID
    @NonNull
    public String getContainerID() {
        // Non-null because the constructor always appends "_" and a hash code to the given id.
        return this.mContainerId;
    }

    // 配置嵌套父容器
    private void configureNestedParentAdapter() {
        // The existing adapter is kept only if it is already a nested-parent adapter and still
        // attached to this view; otherwise the generator is reset and a new empty adapter is
        // installed.
        boolean isNeedUpdateAdapter = true;

        // 判断是否需要覆盖adapter
        if (mAdapter != null && mAdapter instanceof AHDXCNestedParentLinearAdapter
            && mRecyclerView.getAdapter() == mAdapter) {
            isNeedUpdateAdapter = false;
        }

        // 初始化或者更新adapter
        if (isNeedUpdateAdapter) {
            viewTypeGenerator.reset();
            // Data starts null and is filled by the setData call in initData;
            // nestedLastItemProvider is read only here.
            AHDXCNestedParentLinearAdapter adapter = new AHDXCNestedParentLinearAdapter(null, viewTypeGenerator, renderManager, nestedLastItemProvider);
            mAdapter = adapter;
            mRecyclerView.setAdapter(adapter);
        }
    }

    // 配置Linear容器
    private void configureLinearAdapter() {
        // Same reuse rule as the nested variant: a simple linear adapter still attached to the
        // view is kept.
        boolean isNeedUpdateAdapter = true;

        // 判断是否需要覆盖adapter
        if (mAdapter != null && mAdapter instanceof AHDXCDSimpleLinearAdapter
                    && mRecyclerView.getAdapter() == mAdapter) {
            isNeedUpdateAdapter = false;
        }

        // 初始化或者更新adapter
        if (isNeedUpdateAdapter) {
            // 初始化adapter
            viewTypeGenerator.reset();
            AHDXCDSimpleLinearAdapter adapter = new AHDXCDSimpleLinearAdapter(null, viewTypeGenerator, renderManager);
            mAdapter = adapter;
            mRecyclerView.setAdapter(adapter);
        }
    }

    // 配置瀑布流容器
    private void configureWaterfullAdapter() {
        // Keeps an attached staggered-grid adapter; otherwise a new one replaces the current
        // adapter with a reset view type generator.
        boolean isNeedUpdateAdapter = true;

        // 判断是否需要覆盖adapter
        if (mAdapter != null && mAdapter instanceof AHDXCStaggeredGridAdapter
                && mRecyclerView.getAdapter() == mAdapter) {
            isNeedUpdateAdapter = false;
        }

        // 初始化或者更新adapter
        if (isNeedUpdateAdapter) {
            // 初始化adapter
            viewTypeGenerator.reset();
            AHDXCStaggeredGridAdapter adapter = new AHDXCStaggeredGridAdapter(null, viewTypeGenerator, renderManager);
            mAdapter = adapter;
            mRecyclerView.setAdapter(adapter);
        }
    }

    // 配置RecyclerView
    private void configRecyclerView(AHDXCGlobalBean global) {
        // Padding is applied before the type-specific layout, and an unknown container type
        // changes neither layout manager nor adapter.
        if (global != null) {
            AHDXCGlobalBean.ExtStyleData extStyleData = global.getExtStyleData();
            if (extStyleData != null) {
                configRecyclerPadding(extStyleData);
            }

            // Each branch sets up the layout manager first and then the adapter matching that
            // layout.
            String containerType = global.getContainerType();
            if (Constants.ContainerType.WATERFALL.equals(containerType)) {
                configWaterFall(global);
                //设置adapter
                configureWaterfullAdapter();
            } else if (Constants.ContainerType.LINEAR.equals(containerType)) {
                // 装饰Linear样式
                configLinear(global);

                // 设置adapter
                configureLinearAdapter();
            } else if (Constants.ContainerType.NESTED_PARENT.equals(containerType) ||
                        Constants.ContainerType.NESTED.equals(containerType)) {
                // 装饰Linear样式
                configLinear(global);

                // 设置adapter
                configureNestedParentAdapter();
            } else if (Constants.ContainerType.NESTED2.equals(containerType)) {
                // 装饰Layout管理器配置
                configLinear2(global);

                // 设置adapter
                configureNestedParentAdapter();
            }
        }

        // 确保layout管理器存在
        if (mLayoutManager == null) {
            // Reached when no branch produced a manager, for example with no global config, an
            // unknown type, or a NESTED2 view with no manager of its own; a linear setup is used.
            mLayoutManager = new CustomLinearLoutManager(mContext);
            setLayoutManagerCanScrollVertically();
            mRecyclerView.setLayoutManager(mLayoutManager);

            //设置adapter
            viewTypeGenerator.reset();
            // This fallback always installs a new simple linear adapter, replacing any adapter a
            // branch above may have set.
            AHDXCDSimpleLinearAdapter adapter = new AHDXCDSimpleLinearAdapter(null, viewTypeGenerator, renderManager);
            mAdapter = adapter;
            mRecyclerView.setAdapter(adapter);
        }
    }

    // 配置瀑布流
    private void configWaterFall(@NonNull AHDXCGlobalBean global) {
        // Column count and gaps come from extStyleData, with defaults for missing or unparsable
        // values; gaps are given in dp and converted to pixels.
        AHDXCGlobalBean.ExtStyleData extStyleData = global.getExtStyleData();

        final int columnCount;
        final int vGap;
        final int hGap;
        if (extStyleData != null) {
            // safeParseInt falls back to the default column count when the string cannot be
            // parsed.
            columnCount = DXDataUtils.safeParseInt(extStyleData.columnCount, Constants.WaterFall.DEFAULT_COLUMN_COUNT);
            vGap = ScreenUtils.dp2px(DXDataUtils.safeParseFloat(extStyleData.vGap, Constants.WaterFall.DEFAULT_VGAP_DP));
            hGap = ScreenUtils.dp2px(DXDataUtils.safeParseFloat(extStyleData.hGap, Constants.WaterFall.DEFAULT_HGAP_DP));
        } else {
            columnCount = Constants.WaterFall.DEFAULT_COLUMN_COUNT;
            vGap = ScreenUtils.dp2px(Constants.WaterFall.DEFAULT_VGAP_DP);
            hGap = ScreenUtils.dp2px(Constants.WaterFall.DEFAULT_HGAP_DP);
        }

        // 配置layoutManager
        boolean isNeedUpdateLayoutManage = true;

        // 判断是否需要更新layoutManage
        if (mLayoutManager != null && mLayoutManager instanceof AHStaggeredGridLayoutManager
            && mRecyclerView.getLayoutManager() == mLayoutManager) {

            isNeedUpdateLayoutManage = false;
        }

        // 判断column是否更变
        if (mLayoutManager instanceof AHStaggeredGridLayoutManager) {
            AHStaggeredGridLayoutManager layoutManager = (AHStaggeredGridLayoutManager)mLayoutManager;
            if (layoutManager.getSpanCount() != columnCount) {
                isNeedUpdateLayoutManage = true;
            }
        }

        // The manager is built vertical with columnCount spans and attached right away so the
        // adapter set next lays out in the grid.
        if (isNeedUpdateLayoutManage) {
            mLayoutManager = new AHStaggeredGridLayoutManager(columnCount, StaggeredGridLayoutManager.VERTICAL);
            mRecyclerView.setLayoutManager(mLayoutManager);
        }

        // 配置ItemDecoration
        boolean isNeedUpdateItemDecoration = true;
        // An existing staggered decoration is kept as it is, so its gaps stay those of the first
        // waterfall configuration.
        if (mItemDecoration != null && mItemDecoration instanceof AHStaggeredGridSpaceDecoration) {
            isNeedUpdateItemDecoration = false;
        }

        if (isNeedUpdateItemDecoration) {
            // The first argument is 1 and the horizontal gap comes before the vertical one,
            // matching the decoration's constructor order.
            mItemDecoration = new AHStaggeredGridSpaceDecoration(
                    1,
                    hGap, vGap);
            setItemDecoration(mRecyclerView, mItemDecoration);
        }
    }

    // 全局配置LinerLayout
    private void configLinear(@NonNull AHDXCGlobalBean global) {
        // 清空装饰
        if (mRecyclerView instanceof AHLoadMoreRecyclerView) {
            ((AHLoadMoreRecyclerView)mRecyclerView).clearItemDecoration();
            // Nulling the cached decoration keeps it consistent with the view, whose decorations
            // were just cleared.
            mItemDecoration = null;
        }

        // 配置layoutManager
        boolean isNeedUpdateLayoutManage = true;

        // 判断是否需要更新layoutManage
        if (mLayoutManager != null && mLayoutManager instanceof CustomLinearLoutManager
                && mRecyclerView.getLayoutManager() == mLayoutManager) {
            isNeedUpdateLayoutManage = false;
        }

        // A new manager gets the external vertical-scroll setting applied before it is attached.
        if (isNeedUpdateLayoutManage) {
            mLayoutManager = new CustomLinearLoutManager(mContext);
            setLayoutManagerCanScrollVertically();
            mRecyclerView.setLayoutManager(mLayoutManager);
        }
    }

    /**
     * LinerLayout布局管理器配置，沿用RecyclerView当前的布局管理器
     * @param global
     */
    private void configLinear2(@NonNull AHDXCGlobalBean global) {
        // 载入layoutManager
        boolean isNeedUpdateLayoutManage = true;

        // 判断是否需要更新layoutManage
        if (mLayoutManager != null && mRecyclerView.getLayoutManager() == mLayoutManager) {
            // NESTED2 adopts whatever manager the view already has; this branch leaves the cache
            // as is when it already matches.
            isNeedUpdateLayoutManage = false;
        }

        // 有外部设置layoutManage
        if (isNeedUpdateLayoutManage) {
            // May set null when the view has no manager, which leads configRecyclerView into its
            // linear fallback.
            mLayoutManager = mRecyclerView.getLayoutManager();
        }
    }

    // 配置RecyclerView的Padding
    private void configRecyclerPadding(AHDXCGlobalBean.ExtStyleData extStyleData) {
        // Defaults use the waterfall padding constants for every container type, and any side
        // missing in extStyleData keeps its default.
        int leftPadding = ScreenUtils.dp2px(Constants.WaterFall.DEFAULT_PADING_LEFT_DP);
        int rightPadding = ScreenUtils.dp2px(Constants.WaterFall.DEFAULT_PADING_RIGHT_DP);
        int topPadding = ScreenUtils.dp2px(Constants.WaterFall.DEFAULT_PADING_TOP_DP);
        int bottomPadding = ScreenUtils.dp2px(Constants.WaterFall.DEFAULT_PADING_BOTTOM_DP);
        if (extStyleData != null) {
            leftPadding = ScreenUtils.dp2px(DXDataUtils.safeParseFloat(extStyleData.paddingLeft, Constants.WaterFall.DEFAULT_PADING_LEFT_DP));
            rightPadding = ScreenUtils.dp2px(DXDataUtils.safeParseFloat(extStyleData.paddingRight, Constants.WaterFall.DEFAULT_PADING_RIGHT_DP));
            topPadding = ScreenUtils.dp2px(DXDataUtils.safeParseFloat(extStyleData.paddingTop, Constants.WaterFall.DEFAULT_PADING_TOP_DP));
            bottomPadding = ScreenUtils.dp2px(DXDataUtils.safeParseFloat(extStyleData.paddingBottom, Constants.WaterFall.DEFAULT_PADING_BOTTOM_DP));
        }

        // 需要重新设置padding
        boolean isNeedUpdate = false;
        // All four sides are compared so setPadding is called only when at least one side differs
        // from the view's current padding.
        if (mRecyclerView.getPaddingLeft() != leftPadding) {
            isNeedUpdate = true;
        }

        if (mRecyclerView.getPaddingRight() != rightPadding) {
            isNeedUpdate = true;
        }

        if (mRecyclerView.getPaddingTop() != topPadding) {
            isNeedUpdate = true;
        }

        if (mRecyclerView.getPaddingBottom() != bottomPadding) {
            isNeedUpdate = true;
        }

        if (isNeedUpdate) {
            mRecyclerView.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
        }
    }

    // 更新Item数据
    public boolean updateItemDataByModuleInfo(JSONObject dxData) {
        // Returns false for empty input, input with neither moduleName nor moduleType, or no
        // matching item; true once an item's data has been replaced.
        if (dxData == null || dxData.size() <= 0) {
            return false;
        }

        // Missing keys read as empty strings, so absent module info is caught by the empty check
        // below.
        String moduleName = JsonUtils.safeGetValueV2(dxData, "moduleName", String.class, "");
        String moduleType = JsonUtils.safeGetValueV2(dxData, "moduleType", String.class, "");

        // 没有模块名和模块类型
        if (TextUtils.isEmpty(moduleName) && TextUtils.isEmpty(moduleType)) {
            return false;
        }

        // 匹配到数据，暂时只更新第一个
        AHDXCDataItem item = getSingleDataByModuleInfo(moduleName, moduleType);
        // Only the first item in adapter order that matches both name and type is updated.
        if (item == null) {
            return false;
        }

        // 更新dx数据
        dxData.put("dataId", item.dataId);

        // 保留老的上下文数据
        copyContext(item.rawJsonObj, dxData);
        // The incoming JSON replaces the item's raw data after taking over its dataId and old
        // context, so later lookups by data id still find it.
        item.rawJsonObj = dxData;
        // Looks the position up again by data id and forces that one item to re-render.
        notifyItemChangeByDataId(item.dataId);

        return true;
    }

    // 通过DataId更新数据
    public void notifyItemChangeByDataId(String dataId) {
        // An unknown id yields -1, which notifyItemChange rejects without effect.
        int pos = getDataPositionById(dataId);
        notifyItemChange(pos);
    }

    // 刷新可见区Item
    public void notifyVisibleItemChange() {
        // Passes a filter that accepts every child, so every attached child is rebound.
        notifyVisibleItemChange(new INotifyFilter() {
            @Override
            public boolean needNotify(View view) {
                return true;
            }
        });
    }

    // 通知单独的数据变化
    public void notifyItemChange(int pos) {
        // Logged at error level on every call, including rejected positions.
        AHDxLog.e(TAG, "notifyItemChange, position:" + pos);
        if (mAdapter == null || mAdapter.getData() == null) {
            return;
        }

        // Bounds come from the adapter's item count; -1 from a failed lookup lands here.
        if (pos < 0 || pos >= mAdapter.getItemCount()) {
            return;
        }

        if (mAdapter.getData().get(pos) == null) {
            return;
        }

        // The flag is set before notifying so the rebind renders the card even if its data looks
        // unchanged.
        mAdapter.getData().get(pos).markForceRender = true;

        //更新
        mAdapter.notifyItemChanged(pos);
    }

    // 通过DataId获取数据位置，找不到返回 -1
    public int getDataPositionById(String dataId) {
        // Linear scan in adapter order; the first item with an equal dataId wins.
        if (TextUtils.isEmpty(dataId)) {
            return -1;
        }

        if (mAdapter == null) {
            return -1;
        }

        List<AHDXCDataItem> list = mAdapter.getData();
        if (list == null) {
            return -1;
        }

        for (int i = 0; i < list.size(); i++) {
            if (dataId.equals(list.get(i).dataId)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Matches on both moduleName and moduleType; an empty name matches items whose moduleName is
     * missing or empty, while an empty type never matches anything.
     */
    @Nullable
    private AHDXCDataItem getSingleDataByModuleInfo(String moduleName, String moduleType) {
        if (TextUtils.isEmpty(moduleType)) {
            return null;
        }
        // Normalizes a null name to "" so it compares equal to the "" default read from items
        // without a name.
        String curModuleName = moduleName;
        if (TextUtils.isEmpty(moduleName)) {
            curModuleName = "";
        }

        if (mAdapter == null) {
            return null;
        }

        List<AHDXCDataItem> list = mAdapter.getData();
        if (list == null) {
            return null;
        }

        for (AHDXCDataItem item : list) {
            if (item == null) {
                continue;
            }

            JSONObject dxDatObj = item.rawJsonObj;
            String tempModuleName = JsonUtils.safeGetValueV2(dxDatObj, "moduleName", String.class, "");
            // Stays null when the item has no moduleType key, so such items never match the
            // non-empty type asked for.
            String tempModuleType = null;
            if (JsonUtils.safeContainsKey(dxDatObj, "moduleType")) {
                tempModuleType = JsonUtils.safeGetValueV2(dxDatObj, "moduleType", String.class, "");
            }

            // TextUtils.equals treats two nulls as equal and null versus a string as different.
            if (TextUtils.equals(curModuleName, tempModuleName)
                    && TextUtils.equals(moduleType, tempModuleType)) {
                return item;
            }
        }

        return null;
    }

    // 通过DataId获取数据
    @Nullable
    public AHDXCDataItem getSingleDataById(String dataId) {

        // Returns the first item with an equal dataId, or null for an empty id, no adapter, no
        // data or no match.
        if (TextUtils.isEmpty(dataId)) {
            return null;
        }

        if (mAdapter == null) {
            return null;
        }

        List<AHDXCDataItem> list = mAdapter.getData();
        if (list == null) {
            return null;
        }

        for (AHDXCDataItem item : list) {
            if (dataId.equals(item.dataId)){
                return item;
            }
        }

        return null;
    }

    // 获取绑定的数据
    public List<AHDXCDataItem> getData() {
        // Returns the adapter's live list, so changes to it need a notify call to show.
        return mAdapter == null ? null : mAdapter.getData();
    }

    // 销毁
    public void onDestroy() {
        // Only the default listener is removed here; listeners added by callers stay in the list.
        removeTemplateDownloadListener(mTemplateDownloadListener);

        // 移除引擎的模板下载监听器
        if (mDinamicXEngine != null) {
            mDinamicXEngine.unRegisterNotificationListener(mDXEngineDownloadListener);

            // 销毁engine
            AlihDinamicXManager.getInstance().destroyDxEngine(mContainerId);
        }
    }

    // 设置布局管理器是否可以竖直滚动
    private void setLayoutManagerCanScrollVertically() {
        // Null means no external value was set, so layout managers keep their own default
        // behaviour.
        if (this.canScrollVertically == null) {
            // 未设置时不处理
            return;
        }

        // Only the custom linear manager supports this switch; staggered and adopted managers are
        // left alone.
        if (this.mLayoutManager instanceof CustomLinearLoutManager) {
            ((CustomLinearLoutManager) this.mLayoutManager).setCanCustomScrollVertically(this.canScrollVertically);
        }
    }

    // 设置ItemDecoration
    private void setItemDecoration(RecyclerView recyclerView, RecyclerView.ItemDecoration decoration) {
        // A null view or decoration leaves existing decorations in place.
        if (recyclerView == null) {
            return;
        }

        if (decoration == null) {
            return;
        }

        // Any exception while swapping decorations is printed and the view keeps whatever
        // decorations remain.
        try {
            // 从后往前移除，避免删除时下标前移导致漏删
            for (int i = recyclerView.getItemDecorationCount() - 1; i >= 0; i--) {
                recyclerView.removeItemDecorationAt(i);
            }

            recyclerView.addItemDecoration(decoration);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 模板下载监听器
    private IDXNotificationListener mTemplateDownloadListener = new IDXNotificationListener() {
        @Override
        public void onNotificationListener(DXNotificationResult dxNotificationResult) {
            // Notifications without finished template items are ignored, so failures or pending
            // downloads trigger no refresh.
            if (dxNotificationResult.finishedTemplateItems != null && dxNotificationResult.finishedTemplateItems.size() > 0) {
                onDXTemplateDownloadSuccess(dxNotificationResult.finishedTemplateItems);
            }
        }
    };

    // DinamicXEngine下载监听器
    private IDXNotificationListener mDXEngineDownloadListener = new IDXNotificationListener() {
        @Override
        public void onNotificationListener(DXNotificationResult dxNotificationResult) {
            // Forwards every engine notification, whatever its contents, to all registered
            // listeners.
            notifyTemplateDownloadListeners(dxNotificationResult);
        }
    };

    private void addDefaultTemplateDownloadListener() {
    }

    // 模板下载成功处理
    private void onDXTemplateDownloadSuccess(List<DXTemplateItem> list) {
        // Errors while refreshing are caught here so they are logged instead of propagating back
        // into the notification loop.
        try {
            AHDxLog.d(TAG, "onDXTemplateDownloadSuccess");
            notifyDXItemChanged(list);
        } catch (Exception e) {
            e.printStackTrace();
            AHDxLog.e(TAG, "dxDownloadListener onSuccess, error:" + e.toString());
        }
    }

    // 通知模板下载监听器
    private void notifyTemplateDownloadListeners(DXNotificationResult dxNotificationResult) {
        List<IDXNotificationListener> listeners;
        synchronized (mTemplateDownloadListeners) {
            // Copying under the lock lets listeners add or remove listeners during dispatch
            // without changing the list being iterated.
            listeners = new ArrayList<>(mTemplateDownloadListeners);
        }
        // Each listener is called in its own try block, so one failing listener does not stop the
        // rest.
        for (IDXNotificationListener listener : listeners) {
            try {
                listener.onNotificationListener(dxNotificationResult);
            } catch (Exception e) {
                e.printStackTrace();
                AHDxLog.e(TAG, "notifyTemplateDownloadListeners error:" + e.toString());
            }
        }
    }

    /**
     * Decides per attached child view whether its position should be rebound.
     */
    public interface INotifyFilter {
        boolean needNotify(View view);
    }

    // 刷新可见区Item
    private void notifyVisibleItemChange(INotifyFilter filter) {
        // Requires initView to have run, since the view is dereferenced without a null check.
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();

        // Only staggered-grid and linear managers are handled; with any other manager nothing is
        // refreshed.
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager layoutManager1 = (StaggeredGridLayoutManager)layoutManager;

            // Only currently attached children are considered, so off-screen items are rebound
            // when they scroll back in.
            int count = mRecyclerView.getChildCount();
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    View view = mRecyclerView.getChildAt(i);

                    // A null filter skips every child, so no positions are notified.
                    if (filter == null || filter.needNotify(view) == false) {
                        continue;
                    }

                    int position  = layoutManager1.getPosition(view);
                    mAdapter.notifyItemChanged(position);
                }
            } else {
                // With no attached children the whole data set is refreshed instead.
                mAdapter.notifyDataSetChanged();
            }
        } else if (layoutManager instanceof LinearLayoutManager) {
            // Same per-child loop as the staggered branch, using the linear manager to map views
            // to adapter positions.
            LinearLayoutManager layoutManager1 = (LinearLayoutManager)layoutManager;
            int count = mRecyclerView.getChildCount();
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    View view = mRecyclerView.getChildAt(i);

                    if (filter == null || filter.needNotify(view) == false) {
                        continue;
                    }

                    int position  = layoutManager1.getPosition(view);
                    mAdapter.notifyItemChanged(position);

                }
            } else {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 自定义的上下文数据提供
     *
     */
    public interface IDataBizContextProvider {
        /**
         * Called once per item while context is stamped; the returned object is stored under
         * "bizContext", and null adds nothing.
         */
        public JSONObject customSingleDataBizContext(String moduleType, JSONObject dxData);
    }

    /**
     * Rebinds only visible cards that were shown without their target template and whose target
     * template is among the finished downloads.
     */
    private void notifyDXItemChanged(List<DXTemplateItem> list) {
        notifyVisibleItemChange(new INotifyFilter() {
            @Override
            public boolean needNotify(View view) {
                // Only card root views carry template information; any other child is skipped.
                if (!(view instanceof AHDXCardRootView)) {
                    return false;
                }

                AHDXCardRootView rootView = (AHDXCardRootView)view;
                // A card already rendered with its target template needs no refresh.
                if (rootView.isUseTargetTemplate()) {
                    return false;
                }

                // The target template is the one the card wants; containsItem returns false when
                // it is null.
                DXTemplateItem item = rootView.getTargetTemplate();

                // 判断是不是当前列表需要的模板
                if (containsItem(list, item)) {
                    AHDxLog.d(TAG, "notifyItemChanged, template name :" + item.toString());
                    return true;
                }

                return false;
            }
        });
    }

    // 判断DXTemplateItem是否在列表中
    private boolean containsItem(List<DXTemplateItem> dxTemplateItemList, DXTemplateItem templateItem) {
        // An empty download list or a card without a target template never matches.
        if (dxTemplateItemList == null || dxTemplateItemList.size() <= 0 || templateItem == null) {
            return false;
        }

        for (DXTemplateItem tmpItem : dxTemplateItemList) {
            if (tmpItem == null) {
                continue;
            }

            // Entries with a null or empty name are skipped, so they never match.
            if (TextUtils.isEmpty(tmpItem.name)) {
                continue;
            }

            // A match needs both an equal name and an equal version; the same name at another
            // version does not count.
            if (tmpItem.name.equals(templateItem.name) && tmpItem.version == templateItem.version) {
                return true;
            }
        }

        return false;
    }

    public void setNestedLastItemProvider(IViewProvider nestedLastItemProvider) {
        // Must be set before the nested-parent adapter is created, because an attached adapter of
        // that type is reused and keeps the provider it was built with.
        this.nestedLastItemProvider = nestedLastItemProvider;
    }
}
