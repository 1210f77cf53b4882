/*
 * Sets up a container layout whose data may end with an item that becomes a nested tab page.
 * Before the engine starts, handleTabItem reads the last data item's "isTabLayout" and
 * "isTabFixed" extensions, marks the container as NESTED2, removes that item from the data list
 * and gives it to the tab page layout. The last-item view provider shows that single tab page
 * layout as the final RecyclerView row, sized from one of two cached heights. After the engine
 * starts, the parent RecyclerView is told which child list to scroll, and the row height is kept
 * up to date either by a global layout listener (sticky mode) or by the floating title bar height
 * observer (non-sticky mode). Listeners and the provider are registered only in
 * initView(Lifecycle).
 */
package com.briretec.ahdxcontainer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.briretec.ahdxcontainer.api.AbsDXFragmentProvider;
import com.briretec.ahdxcontainer.api.DXCEventListener;
import com.briretec.ahdxcontainer.api.IViewProvider;
import com.briretec.ahdxcontainer.api.SimpleNestChildViewProvider;
import com.briretec.ahdxcontainer.bean.AHDXCDataItem;
import com.briretec.ahdxcontainer.bean.AHDXCGlobalBean;
import com.briretec.ahdxcontainer.bean.AHDXContainerModule;
import com.briretec.ahdxcontainer.utils.Constants;
import com.briretec.client.view.recyclerview.AHNestedParentRecyclerView2;
import com.briretec.dinamicX.utils.DXDataUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * desc: (tab场景)
 */
public class AHDXCNestedTabFrameLayout extends AHDXCFrameLayout {

    /**
     * Implementations return the FragmentActivity; setTabFragmentProvider passes the instance on
     * to the tab page layout.
     */
    public abstract static class AbsTabFragmentProvider {
        public abstract FragmentActivity getFragmentActivity();
    }

    private static final String TAG = "AHDXCNestedFrameLayout";
    private Lifecycle mLifeCycle;
    private AHDXCTabFrameLayout mTabPageFramelayout;//Tab的容器FrameLayout

    /**
     * Row height in sticky mode, stored only when a positive value is measured; 0 means no value
     * is known yet.
     */
    private int mTabPageFramelayoutHeightFixed = 0;//外部容器固定时的高度
    /**
     * Row height in non-sticky mode: the measured height minus the floating title bar height; 0
     * until the observer has seen a laid-out view.
     */
    private int mTabPageFramelayoutHeightNotFixed = 0;//外部容器非固定时的高度
    /**
     * Set by handleTabItem; it chooses the nest mode, which cached height applies, and whether the
     * layout listener is kept.
     */
    private boolean mIsTabFixed = false;//是不是吸顶

    public AHDXCNestedTabFrameLayout(@NonNull Context context) {
        this(context, null);
    }

    public AHDXCNestedTabFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // A lifecycle from a LifecycleOwner context is only a default; initView(Lifecycle)
        // replaces it, even with null.
        if (context instanceof LifecycleOwner) {
            mLifeCycle = ((LifecycleOwner) context).getLifecycle();
        }

        // Created once here, so provider setters and setTabData have a target before initView
        // runs.
        mTabPageFramelayout = new AHDXCTabFrameLayout(context);
        mTabPageFramelayout.setNestedTabFrameLayout(this);
    }

    private void addLifeObserver() {
        if (mLifeCycle != null) {
            mLifeCycle.addObserver(this);
        }
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initData(boolean showSmartLoading, boolean readCache) {
        super.initData(showSmartLoading, readCache);
    }

    @Override
    public void onDestroy() {
        // Removes the sticky-mode layout listener so it no longer resizes the row after teardown;
        // the tab page is destroyed after the container's own teardown.
        View recyclerView = getRealRecyclerView();
        if (recyclerView != null) {
            recyclerView.getViewTreeObserver()
                    .removeOnGlobalLayoutListener(mViewTreeGlobalLayoutListener);
        }
        super.onDestroy();
        if (mTabPageFramelayout != null){
            mTabPageFramelayout.onDestroy();
        }
    }

    @Override
    public void scrollToTop() {
        super.scrollToTop();
    }

    public void initView(Lifecycle lifeCycle) {
        mLifeCycle = lifeCycle;
        super.initView();
        // The observer is added after super.initView, using whichever lifecycle was just stored.
        addLifeObserver();
        addDXCEventListener(mDXCListener);
        setNestedLastItemProvider(mLastItemViewProvider);
        addFloatingTitleBarHeightChangeObserver(mFloatingTitleBarHeightChangeObserver);

    }

    /**
     * 设置自定义fragment
     */
    public void setCustomFragmentProvider(AbsDXFragmentProvider provider) {
        mTabPageFramelayout.setCustomFragmentProvider(provider);
    }

    /**
     * 设置自定义fragment
     */
    public void setTabFragmentProvider(AbsTabFragmentProvider provider) {
        mTabPageFramelayout.setTabFragmentProvider(provider);
    }


    /**
     * 浮动头部高度改变回调
     */
    private AHDXCbodyLayout.PropertyChangeObserver<Integer> mFloatingTitleBarHeightChangeObserver = new AHDXCbodyLayout.PropertyChangeObserver<Integer>() {
        @Override
        public void onChange(Integer titleBarHeight) {
            //RecyclerView中的内容高度 = RecyclerView 本身高度 - 浮动头部高度
            int heightFix = getMeasuredHeight();
            // A measured height of 0 means there has been no layout yet, so nothing is cached.
            // Example: 1800 measured with a 150 title bar caches 1650.
            if (heightFix > 0) {

                mTabPageFramelayoutHeightNotFixed = heightFix - titleBarHeight;//container考虑上浮动头部高度
                // In sticky mode the value is still cached but not applied, because the layout
                // listener controls the height.
                if (!mIsTabFixed) {
                    changeNestedChildHeight(mTabPageFramelayoutHeightNotFixed);
                }
            }
        }
    };


    private IViewProvider mLastItemViewProvider = new SimpleNestChildViewProvider() {
        @Override
        public RecyclerView.LayoutParams createLayoutParams(Context context) {
            // Falls back to MATCH_PARENT when the cached height for the current mode is still 0,
            // for example sticky mode before any layout pass.
            if (mIsTabFixed && mTabPageFramelayoutHeightFixed > 0) {
                return new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, mTabPageFramelayoutHeightFixed);
            } else if (!mIsTabFixed && mTabPageFramelayoutHeightNotFixed > 0) {
                return new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, mTabPageFramelayoutHeightNotFixed);
            } else {
                return new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }

        @Override
        public View createView(Context context) {
            // Returns the same instance every time, so the list can only ever hold one tab page
            // row.
            return mTabPageFramelayout;
        }
    };

    private DXCEventListener mDXCListener = new DXCEventListener(){

        @Override
        public void afterInitEngine(AHDXContainerModule engineModule) {
            super.afterInitEngine(engineModule);
            View recyclerView = getRealRecyclerView();

            // Only the nested parent RecyclerView gets this wiring and a height adjustment; other
            // RecyclerView types are left unchanged.
            if (recyclerView instanceof AHNestedParentRecyclerView2) {

                ((AHNestedParentRecyclerView2) (getRealRecyclerView()))
                        .setChildRecyclerViewHelper(new AHNestedParentRecyclerView2.ChildRecyclerViewHelper() {
                            @Override
                            public RecyclerView getCurRecyclerView() {
                                return mTabPageFramelayout.getCurRecyclerView();
                            }
                        });

                // 1: 吸顶模式, 0: 普通模式
                ((AHNestedParentRecyclerView2) recyclerView)
                        .setNestMode(mIsTabFixed ? 1 : 0);

                // Removing before adding keeps the listener registered at most once, even if
                // afterInitEngine runs more than once.
                if (mIsTabFixed) {
                    changeTabFixedChildHeight();
                    recyclerView.getViewTreeObserver()
                            .removeOnGlobalLayoutListener(mViewTreeGlobalLayoutListener);
                    recyclerView.getViewTreeObserver()
                            .addOnGlobalLayoutListener(mViewTreeGlobalLayoutListener);
                } else {
                    // Non-sticky mode drops the listener so later layout passes do not overwrite
                    // the non-sticky height.
                    recyclerView.getViewTreeObserver()
                            .removeOnGlobalLayoutListener(mViewTreeGlobalLayoutListener);
                    changeTabNotFixedChildHeight();
                }
            }
        }

        @Override
        public void beforeInitEngine(AHDXContainerModule engineModule) {
            super.beforeInitEngine(engineModule);
            // Must run before the engine starts, so the tab item is already removed from dataList
            // and the container type is set before the module is used.
            handleTabItem(engineModule);
        }
    };


    private final ViewTreeObserver.OnGlobalLayoutListener mViewTreeGlobalLayoutListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Runs on every layout pass; changeNestedChildHeight returns early when the
                    // height is unchanged, which stops the reassignment from requesting another
                    // layout.
                    changeTabFixedChildHeight();
                }
            };


    private void changeTabFixedChildHeight() {
        int height = getLastItemFixedHeight();
        if (height > 0) {
            mTabPageFramelayoutHeightFixed = height;
            changeNestedChildHeight(height);
        }
    }

    private void changeTabNotFixedChildHeight() {
        if (mTabPageFramelayoutHeightNotFixed > 0) {
            changeNestedChildHeight(mTabPageFramelayoutHeightNotFixed);
        } else {
            // With no non-sticky height cached yet, the row fills the parent instead.
            setNestedChildMatchParent();
        }

    }

    private void changeNestedChildHeight(int height) {
        ViewGroup.LayoutParams layoutParams = mTabPageFramelayout.getLayoutParams();
        // Acts only when the tab page already has RecyclerView.LayoutParams, meaning it is
        // attached as a row, and only when the height is positive.
        if (layoutParams != null && height > 0 && (layoutParams instanceof RecyclerView.LayoutParams)) {
            if (height == layoutParams.height) {
                return;
            }
            layoutParams.height = height;
            mTabPageFramelayout.setLayoutParams(layoutParams);
        }
    }

    private void setNestedChildMatchParent() {
        ViewGroup.LayoutParams layoutParams = mTabPageFramelayout.getLayoutParams();
        // An equal MATCH_PARENT height returns early, which avoids a needless setLayoutParams and
        // relayout.
        if(layoutParams != null && layoutParams instanceof RecyclerView.LayoutParams){
            if (ViewGroup.LayoutParams.MATCH_PARENT == layoutParams.height) {
                return;
            }
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mTabPageFramelayout.setLayoutParams(layoutParams);
        }
    }


    private AHDXCDataItem getLastItem(AHDXContainerModule engineModule) {
        // Returns null when the module is null or the list is empty; otherwise returns the final
        // element, which is the candidate tab item.
        if (engineModule != null && engineModule.dataList.size() > 0) {
            List<AHDXCDataItem> dataList = engineModule.dataList;
            return dataList.get(dataList.size() - 1);
        }
        return null;
    }

    private void handleTabItem(AHDXContainerModule engineModule) {
        AHDXCDataItem lastItem = getLastItem(engineModule);
        if (lastItem == null) {
            return;
        }

        // A missing or unparsable flag counts as false, and the tab page is then hidden.
        if (DXDataUtils.safeParseBoolean(lastItem.getExtensionBykey("isTabLayout"), false)) {
            // Missing global and containerInfo objects are created so that the NESTED2 type can
            // always be stored.
            if (engineModule.global == null) {
                engineModule.global = new AHDXCGlobalBean();
            }
            if (engineModule.global.containerInfo == null) {
                engineModule.global.containerInfo = new AHDXCGlobalBean.ContainerInfo();
            }

            engineModule.global.containerInfo.type = Constants.ContainerType.NESTED2;

            //1 是否吸顶
            mIsTabFixed = DXDataUtils.safeParseBoolean(lastItem.getExtensionBykey("isTabFixed"), false);

            //2 更新datalist中的dataitem
            engineModule.dataList.remove(engineModule.dataList.size() - 1);

            // The removed item is wrapped in a one-item list and passed to addDataListContext
            // before the tab page gets it.
            ArrayList<AHDXCDataItem> dataItemList = new ArrayList<>();
            dataItemList.add(lastItem);

            addDataListContext(dataItemList);
            //3 更新tab页面container
            mTabPageFramelayout.setTabData(lastItem);


        } else {
            // Without a tab item, the tab page layout stays GONE.
            mTabPageFramelayout.setVisibility(GONE);
        }

    }

    /**
     * 获取lastItem固定时候的高度
     */
    private int getLastItemFixedHeight() {
        // Returns the distance from the RecyclerView's bottom to the top of its last laid-out
        // child. Example: bottom 2000 and child top 400 give 1600.
        RecyclerView recyclerView = getRealRecyclerView();
        if (recyclerView == null) {
            return 0;
        }

        // With no children the index is -1, getChildAt returns null, and the method returns 0.
        View lastChild = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
        if (lastChild == null) {
            return 0;
        }

        // A coordinate of 0 is treated as not laid out, so 0 is returned and callers keep their
        // previous height.
        if (recyclerView.getBottom() != 0 && lastChild.getTop() != 0) {
            return recyclerView.getBottom() - lastChild.getTop();
        }
        return 0;
    }
}
