/*
 * Nests a second AHDXCFrameLayout inside this container and shows it as the last item of the
 * parent list, so the two lists can scroll as a nested pair. initView does the wiring: it binds
 * both layouts to one lifecycle, registers listeners on each, supplies the child view and its
 * layout params through the last-item provider, and recomputes the child height whenever the
 * floating title bar height changes. The mHasChild flag decides whether init and refresh reach the
 * child; it starts from a string stored under a per-scene key and is updated from the container
 * type in each init or refresh response. mChildHasSticky, which is derived from the child's header
 * items, chooses the child's height rules and its empty view.
 */
package com.briretec.ahdxcontainer.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.briretec.ahdxcontainer.AHDXCDataChangeParser;
import com.briretec.ahdxcontainer.R;
import com.briretec.ahdxcontainer.api.DXCEventListener;
import com.briretec.ahdxcontainer.api.DXCardRenderCallback;
import com.briretec.ahdxcontainer.api.SimpleNestChildViewProvider;
import com.briretec.ahdxcontainer.bean.AHDXCDataItem;
import com.briretec.ahdxcontainer.bean.AHDXContainerModule;
import com.briretec.ahdxcontainer.utils.Constants;
import com.briretec.client.view.recyclerview.AHNestedParentRecyclerView;
import com.briretec.dinamicX.utils.AHDxLog;
import com.briretec.dinamicX.utils.AHDxSPUtil;
import com.briretec.dinamicX.utils.DXDataUtils;

import java.util.List;

public class AHDXCNestedFrameLayout extends AHDXCFrameLayout {
    private static final String TAG = "AHDXCNestedFrameLayout";

    /**
     * Created in the constructor, so it is never null; render callbacks, scrolling, notifications
     * and providers are all forwarded to it.
     */
    private AHDXCFrameLayout mNestedChildDxcFrameLayout;

    /**
     * Built on first request and then cached, so the loading config returns the same instance each
     * time.
     */
    private View mChildHasStickyEmptyView;
    private View mChildNonStickyEmptyView;
    private View mChildErrorView;

    /**
     * 0 means not measured or not computed yet. The child height is the parent height minus the
     * floating title bar height; for example, 2000 - 300 gives 1700.
     */
    private int mParentDxcFrameLayoutHeight = 0;
    private int mChildDxcFrameLayoutHeight = 0;


    private Lifecycle mLifeCycle;

    /**
     * True when any child header item has showBarMode equal to MODE_FIXED. It is set in
     * setChildSticky, before the child engine initializes.
     */
    private boolean mChildHasSticky = false;

    /**
     * Starts as true, so the child loads unless setHasChildInitVal, a stored type or a response
     * type says otherwise.
     */
    private boolean mHasChild = true;

    /**
     * Caches the last stored type, so updateHasChild writes only when the value changes.
     */
    private String latestSavedContainerType = "";

    public AHDXCNestedFrameLayout(@NonNull Context context) {
        this(context, null);
    }

    public AHDXCNestedFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // This is only a fallback, because initView replaces the field with its argument, even
        // when that argument is null.
        if (context instanceof LifecycleOwner) {
            mLifeCycle = ((LifecycleOwner) context).getLifecycle();
        }
        mNestedChildDxcFrameLayout = new AHDXCFrameLayout(context);
    }

    /**
     * Does nothing when no lifecycle is set. Otherwise this layout and the child both observe the
     * same lifecycle.
     */
    private void addLifeObserver() {
        if (null != mLifeCycle) {
            mLifeCycle.addObserver(this);
            mLifeCycle.addObserver(mNestedChildDxcFrameLayout);
        }
    }

    /**
     * 嵌套子容器高度变化方法
     */
    private void changeNestedChildHeight(int paramHeight) {
        // A sticky child always gets a MATCH_PARENT max height. A non-sticky child takes
        // paramHeight only when it is positive, so 0 or a negative value keeps the previous max.
        if (mChildHasSticky) {
            mNestedChildDxcFrameLayout.setRecyclerMaxHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        } else {
            if (paramHeight > 0) {
                mNestedChildDxcFrameLayout.setRecyclerMaxHeight(paramHeight);
            }
        }
        ViewGroup.LayoutParams layoutParams = mNestedChildDxcFrameLayout.getLayoutParams();
        if (layoutParams != null) {
            // The params are touched only once the child is attached as a RecyclerView item and
            // the height is positive. A non-sticky child wraps its content up to the max height
            // set above, while a sticky child is fixed at paramHeight.
            if (paramHeight > 0 && layoutParams instanceof RecyclerView.LayoutParams) {
                if (!mChildHasSticky) {
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    layoutParams.height = paramHeight;
                }

                mNestedChildDxcFrameLayout.setLayoutParams(layoutParams);
            }

        }
    }

    /**
     * 生成嵌套子容器的param
     */
    private RecyclerView.LayoutParams generateChildLayoutParams() {
        // A sticky child uses the computed height, or MATCH_PARENT while that height is still 0. A
        // non-sticky child always wraps its content.
        RecyclerView.LayoutParams params;
        if (mChildHasSticky) {
            if (mChildDxcFrameLayoutHeight > 0) {
                params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mChildDxcFrameLayoutHeight);
            } else {
                params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            }
        } else {
            params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return params;
    }

    private void initHasChild() {
        // The same key is written by updateHasChild. An empty stored value leaves mHasChild as it
        // was, either the default true or the value from setHasChildInitVal.
        String ctypeKey = getSceneType() + "_ctype";
        String savedContainerType = AHDxSPUtil.getStringValue(ctypeKey, "");
        latestSavedContainerType = savedContainerType;
        if(!TextUtils.isEmpty(savedContainerType)) {
            mHasChild = Constants.ContainerType.NESTED.equals(savedContainerType);
        }
    }

    /**
     * 子容器是否需要滚动时吸顶判断
     */
    private void setChildSticky(final AHDXContainerModule module) {
        // A null module, or a null or empty headerList, leaves mChildHasSticky unchanged.
        if (module == null) {
            return;
        }
        List<AHDXCDataItem> data = module.headerList;
        if (data != null && !data.isEmpty()) {
            // Reset before the scan, so a module with no fixed items clears an earlier true. One
            // matching item is enough to set it.
            mChildHasSticky = false;
            for (AHDXCDataItem ahdxcDataItem : data) {
                if (ahdxcDataItem != null) {
                    final int flag = DXDataUtils.safeParseInt(ahdxcDataItem.getExtensionBykey("showBarMode"), 0);
                    // showBarMode 为 0 表示吸顶
                    if (flag == Constants.ShowTitlebarMode.MODE_FIXED) {
                        mChildHasSticky = true;
                    }
                }
            }
            // Reapplies the height only when one is already known; otherwise the title bar
            // observer applies it later.
            if (mChildDxcFrameLayoutHeight > 0) {
                changeNestedChildHeight(mChildDxcFrameLayoutHeight);
            }

        }

    }

    /**
     * A non-empty type sets mHasChild only when it equals NESTED, and is stored only if it differs
     * from the cached value. An empty or null type turns the child off and stores an empty string
     * on every call.
     */
    private void updateHasChild(String savedContainerType) {
        if(!TextUtils.isEmpty(savedContainerType)) {
            mHasChild = Constants.ContainerType.NESTED.equals(savedContainerType);
            if(!TextUtils.equals(savedContainerType, latestSavedContainerType)) {
                String ctypeKey = getSceneType() + "_ctype";
                AHDxSPUtil.putStringValue(ctypeKey, savedContainerType);
                latestSavedContainerType = savedContainerType;
            }
        } else {
            mHasChild = false;
            String ctypeKey = getSceneType() + "_ctype";
            AHDxSPUtil.putStringValue(ctypeKey, "");
            latestSavedContainerType = "";
        }
    }


    @Override
    public void addRenderCallback(DXCardRenderCallback cardRenderCallback) {
        // Registered on both layouts, so cards rendered by the parent and by the child reach the
        // same callback.
        super.addRenderCallback(cardRenderCallback);
        mNestedChildDxcFrameLayout.addRenderCallback(cardRenderCallback);
    }

    public List<AHDXCDataItem> getNestedChildDataList() {
        return mNestedChildDxcFrameLayout.getDataList();
    }


    @Override
    public void initData() {
        super.initData();
        // The parent always loads, but the child loads only if mHasChild is true at the moment of
        // the call.
        if (mHasChild) {
            mNestedChildDxcFrameLayout.initData();
        }
    }

    @Override
    public void initData(boolean showSmartLoading, boolean readCache) {
        super.initData(showSmartLoading, readCache);
        if (mHasChild) {
            mNestedChildDxcFrameLayout.initData(showSmartLoading, readCache);
        }
    }


    /**
     * Reads the stored container type only at the end, after all listeners are registered, so a
     * stored non-empty type overrides the default.
     */
    public void initView(Lifecycle lifeCycle) {
        mLifeCycle = lifeCycle;
        super.initView();
        mNestedChildDxcFrameLayout.initView();

        //将自己和子容器的生命周期绑定在一起
        addLifeObserver();


        //设置初始化回调监听
        addDXCEventListener(new DXCEventListener() {
            @Override
            public void afterInitEngine(AHDXContainerModule dataModel) {
                super.afterInitEngine(dataModel);
                // The helper looks up the child's RecyclerView on every call, so the parent always
                // gets the child's current instance.
                if (getRealRecyclerView() instanceof AHNestedParentRecyclerView) {
                    ((AHNestedParentRecyclerView) getRealRecyclerView()).setChildRecyclerViewHelper(new AHNestedParentRecyclerView.ChildRecyclerViewHelper() {
                        @Override
                        public RecyclerView getCurRecyclerView() {
                            return mNestedChildDxcFrameLayout.getRealRecyclerView();
                        }
                    });
                }
            }

            @Override
            public void onRefresh() {
                super.onRefresh();
                if (mHasChild) {
                    // A parent refresh silently refreshes the child as well, but only while
                    // mHasChild is true.
                    mNestedChildDxcFrameLayout.slientRefreshData();
                }
            }

            //在上层容器数据显示后，根据返回ctype改更新hasChild
            @Override
            public void onRequestSuccess(String status, JSONObject jsonObject) {
                // Only init, refresh and silent-refresh responses can change mHasChild. A parsing
                // exception is printed and leaves the flag unchanged.
                if (Constants.DataProviderStatus.STATUS_INIT.equals(status) ||
                        Constants.DataProviderStatus.STATUS_REFRESH.equals(status) ||
                        Constants.DataProviderStatus.STATUS_SLIENT_REFRESH.equals(status)) {
                    try {
                        String containerType = AHDXCDataChangeParser.getContainerTypeFromResult(jsonObject);
                        updateHasChild(containerType);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });

        //添加子容器的初始化事件回调监听
        mNestedChildDxcFrameLayout.addDXCEventListener(new DXCEventListener() {

            @Override
            public void beforeInitEngine(AHDXContainerModule dataModel) {
                super.beforeInitEngine(dataModel);
                // Runs before the child engine initializes, so the sticky flag is set from the
                // child's own module.
                if (dataModel == null) {
                    return;
                }
                //设置子容器吸顶情况
                setChildSticky(dataModel);
            }

        });

        //将嵌套子容器作为最后一项
        setNestedLastItemProvider(new SimpleNestChildViewProvider() {
            // Supplies the single child instance together with params that depend on the current
            // sticky state and child height.
            @Override
            public RecyclerView.LayoutParams createLayoutParams(Context context) {
                return generateChildLayoutParams();
            }

            @Override
            public View createView(Context context) {
                return mNestedChildDxcFrameLayout;
            }
        });

        //设置吸顶区域高度变动时回调
        addFloatingTitleBarHeightChangeObserver(new AHDXCbodyLayout.PropertyChangeObserver<Integer>() {
            @Override
            public void onChange(final Integer param) {

                // param is the floating title bar height, and the parent height is re-read on each
                // change.
                mParentDxcFrameLayoutHeight = getMeasuredHeight();
                AHDxLog.d(TAG, "FloatingTitleBab, onChange, mParentDxcFrameLayoutHeight: " + mParentDxcFrameLayoutHeight + ", param:" + param);
                //父容器高度
                if (mParentDxcFrameLayoutHeight <= 0) {
                    // 获取不到父容器高度需要设置监听（第一次还没有测量，需要手动注册观察者，测量后，移除观察者）
                    getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            AHDxLog.d(TAG, "FloatingTitleBab, onGlobalLayout ");
                            getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            mParentDxcFrameLayoutHeight = getMeasuredHeight();
                            // For example, 1920 - 200 gives 1720. If param exceeds the parent
                            // height, the result is negative and changeNestedChildHeight leaves a
                            // non-sticky child's max height and layout params unchanged.
                            mChildDxcFrameLayoutHeight = mParentDxcFrameLayoutHeight - param;
                            changeNestedChildHeight(mChildDxcFrameLayoutHeight);
                        }
                    });
                } else {
                    //子容器高度改变的时机需要根据父容器去处理
                    mChildDxcFrameLayoutHeight = mParentDxcFrameLayoutHeight - param;
                    changeNestedChildHeight(mChildDxcFrameLayoutHeight);
                }

            }
        });

        //设置子容器的加载配置
        mNestedChildDxcFrameLayout.setLoadingConfig(new AHDXLoadingConfig() {
            @Override
            public View getEmptyView() {
                // A sticky child shows the inflated empty layout, while a non-sticky child gets a
                // blank Space, so nothing visible appears.
                if (mChildHasSticky) {
                    if (mChildHasStickyEmptyView == null) {
                        mChildHasStickyEmptyView = LayoutInflater.from(getContext()).inflate(R.layout.ahdxc_empty_layout, null);
                    }
                    return mChildHasStickyEmptyView;
                } else {
                    if (null == mChildNonStickyEmptyView) {
                        mChildNonStickyEmptyView = new Space(getContext());
                    }
                    return mChildNonStickyEmptyView;
                }
            }

            @Override
            public View getErrorView() {
                // The child's error state is always a blank Space.
                if (mChildErrorView == null) {
                    mChildErrorView = new Space(getContext());
                }
                return mChildErrorView;
            }
        });
        initHasChild();
    }


    /**
     * Forwards to the child only; the parent list is not notified.
     */
    public void notifyChildDataSetChanged() {
        mNestedChildDxcFrameLayout.notifyDataSetChanged();
    }

    public void notifyChildItemChangeByDataId(String dataId) {
        mNestedChildDxcFrameLayout.notifyItemChangeByDataId(dataId);
    }


    @Override
    public void removeRenderCallback(DXCardRenderCallback cardRenderCallback) {
        super.removeRenderCallback(cardRenderCallback);
        mNestedChildDxcFrameLayout.removeRenderCallback(cardRenderCallback);
    }

    @Override
    public void scrollToTop() {
        // Scrolls both lists to the top, the parent first and then the child.
        super.scrollToTop();
        mNestedChildDxcFrameLayout.scrollToTop();
    }

    public void setChildSceneCacheProvider(ISceneCacheProvider sceneCacheProvider) {
        mNestedChildDxcFrameLayout.setSceneCacheProvider(sceneCacheProvider);
    }

    /**
     * 设置是否存在子容器的初始化值
     */
    public void setHasChildInitVal(boolean hasChild) {
        // If called before initView, a non-empty stored type read at the end of initView
        // overwrites this value.
        this.mHasChild = hasChild;
    }

    /**
     * Configures only the child's request info; the parent keeps its own provider.
     */
    public void setNestedChildMtopProvider(IMtopInfoProvider mtopInfoProvider) {
        mNestedChildDxcFrameLayout.setMtopInfoProvider(mtopInfoProvider);
    }

}
