/*
 * Builds a frame from an inflated layout with four regions: a body that holds one RecyclerView, a
 * floating title-bar row, a tips frame, and a sticky-header layout driven by a helper.
 * addRecyclerView puts the list into the body and passes it to that helper, and setFloatHeaderView
 * fills the floating row with a single card. A global-layout listener watches the floating row's
 * measured height and hands each new value to the registered observers, so callers can react when
 * the bar changes size. destroy releases the helper and unregisters that listener.
 */
package com.briretec.ahdxcontainer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.briretec.ahdxcontainer.R;
import com.briretec.ahdxcontainer.bean.AHDXCDataItem;
import com.briretec.ahdxcontainer.bean.AHDXContainerModule;
import com.briretec.ahdxcontainer.card.AHDXBaseCardView;
import com.briretec.ahdxcontainer.view.sticky.AHStickLinkableHelper;
import com.briretec.ahdxcontainer.view.sticky.AHStickyHeaderLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 主要分为三大部分，body组件挂载、悬浮组件挂载、错误提示组件挂载
 *
 */
class AHDXCbodyLayout extends FrameLayout {
    private static final String TAG = "AHDXCbodyLayout";
    LinearLayout mFloatingTitleBarGroup;
    FrameLayout mContainerBodyGroup;
    FrameLayout mContainerTips;
    AHStickyHeaderLayout mAHStickyLayout;
    private AHStickLinkableHelper ahStickLinkableHelper;
    private int mHostViewWidth;
    /**
     * Last measured height of the floating row; it starts at 0, so a row that measures 0 never
     * triggers a notification.
     */
    private int mFloatingTitleBarGroupHeight;
    /**
     * Observers of the floating row's height; add, remove and notify all lock on this list.
     */
    private List<PropertyChangeObserver<Integer>> mFloatingHeightChangeObserverList = new ArrayList<>();
    /**
     * Runs on every layout pass of the floating row's view tree, but notifies only when the
     * measured height differs from the cached one: 0 to 120 notifies with 120, and a later pass
     * that still measures 120 notifies nothing.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener mViewTreeGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            int floatHeight = mFloatingTitleBarGroup.getMeasuredHeight();

            if (floatHeight != mFloatingTitleBarGroupHeight) {
                mFloatingTitleBarGroupHeight = floatHeight;
                notifyFloatingHeightChangeObserver(mFloatingTitleBarGroupHeight);
            }
        }
    };

    public AHDXCbodyLayout(Context context) {
        this(context, null);
    }

    public AHDXCbodyLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this as the root adds the layout's children to this frame, so the
        // findViewById calls below search them; each cast throws ClassCastException if the layout
        // declares a different view type.
        View.inflate(context, R.layout.ahdxc_container_body_layout, this);
        mContainerBodyGroup = (FrameLayout) findViewById(R.id.ahdxc_container_body_content);
        mFloatingTitleBarGroup = (LinearLayout) findViewById(R.id.ahdxc_container_body_float_titlebar_group);
        mContainerTips = (FrameLayout) findViewById(R.id.ahdxc_container_tips);
        mAHStickyLayout = (AHStickyHeaderLayout) findViewById(R.id.ahdxc_container_body_sticky_header_layout);
        // Registered once here and removed only in destroy().
        mFloatingTitleBarGroup.getViewTreeObserver().addOnGlobalLayoutListener(mViewTreeGlobalLayoutListener);

        // The helper is bound to the sticky layout now, and addRecyclerView later links a list to
        // it.
        ahStickLinkableHelper = new AHStickLinkableHelper(mAHStickyLayout);
    }

    private void notifyFloatingHeightChangeObserver(int height) {
        // Null entries in the list are skipped; observers run while the list lock is held.
        if (mFloatingHeightChangeObserverList != null && mFloatingHeightChangeObserverList.size() > 0) {
            synchronized (mFloatingHeightChangeObserverList) {
                for (PropertyChangeObserver<Integer> observer : mFloatingHeightChangeObserverList) {
                    if (observer == null) {
                        continue;
                    }
                    observer.onChange(height);
                }
            }
        }
    }

    /**
     * Removes one matching registration; it does nothing for null or an observer that was never
     * added.
     */
    private void remomveFloatingHeightChangeObserver(PropertyChangeObserver<Integer> sizeChangeObserver) {
        if (sizeChangeObserver == null) {
            return;
        }
        synchronized (mFloatingHeightChangeObserverList) {
            mFloatingHeightChangeObserverList.remove(sizeChangeObserver);
        }
    }

    public LinearLayout getFloatingTitleBarGroup() {
        return mFloatingTitleBarGroup;
    }

    public void addFloatHeaderViewList(List<Pair<View, AHDXCDataItem>> viewList) {
        mFloatingTitleBarGroup.removeAllViews();

        if (viewList != null) {
            int size = viewList.size();
        }
    }

    public void removeAllFloatHeaderView() {
        mFloatingTitleBarGroup.removeAllViews();
    }

    /**
     * Keeps at most one card in the floating row and returns whichever card ends up shown.
     */
    public AHDXBaseCardView setFloatHeaderView(@NonNull AHDXBaseCardView cardView, LinearLayout.LayoutParams layoutParams) {
        // If the row already holds exactly one card, that card is returned and the passed card is
        // not added: with card A shown, a call with card B returns A.
        if (mFloatingTitleBarGroup.getChildCount() == 1) {
            View headerViewReal = mFloatingTitleBarGroup.getChildAt(0);
            if (headerViewReal instanceof AHDXBaseCardView) {
                return (AHDXBaseCardView) headerViewReal;
            }
        }
        if (mFloatingTitleBarGroup.getChildCount() > 0) {
            removeAllFloatHeaderView();
        }

        // A view that still has a parent makes addView throw IllegalStateException, so the card is
        // first detached from any old group.
        ViewParent parent = cardView.getParent();
        if (parent != null && parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) parent;
            group.removeView(cardView);
        }
        // With no params given, the card fills the row's width and wraps its own height.
        if (layoutParams == null) {
            layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        mFloatingTitleBarGroup.addView(cardView, layoutParams);
        return cardView;
    }

    public void addRecyclerView(RecyclerView recyclerView) {
        // The body is cleared first, so passing null simply leaves it empty.
        mContainerBodyGroup.removeAllViews();

        if( recyclerView == null ) return;

        ViewParent parent = recyclerView.getParent();
        if( parent != null && parent instanceof ViewGroup ) {
            ViewGroup group = (ViewGroup) parent;
            group.removeView(recyclerView);
        }

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Index 0 is where getRecyclerView looks; after adding, the same list is handed to the
        // sticky helper.
        mContainerBodyGroup.addView(recyclerView, 0, layoutParams);
        //绑定sticky
        ahStickLinkableHelper.configContainerRecyclerView(getRecyclerView());
    }

    public RecyclerView getRecyclerView() {
        // Returns null when the body is empty or when its first child is not a RecyclerView.
        if (mContainerBodyGroup.getChildCount() <= 0) return null;

        View childAt = mContainerBodyGroup.getChildAt(0);

        if( childAt instanceof RecyclerView ) {
            return (RecyclerView) childAt;
        }

        return null;
    }

    /**
     * Null observers are ignored; adding the same observer twice makes it run twice per change.
     */
    public void addFloatingHeightChangeObserver(PropertyChangeObserver<Integer> sizeChangeObserver) {
        if (sizeChangeObserver == null) {
            return;
        }
        synchronized (mFloatingHeightChangeObserverList) {
            mFloatingHeightChangeObserverList.add(sizeChangeObserver);
        }
    }

    /**
     * Callback for a changed value; this class uses it to pass the floating row's new height in
     * pixels.
     */
    public interface PropertyChangeObserver<T> {
        public void onChange(T changeType);
    }

    public FrameLayout getContainerTips() {
        return mContainerTips;
    }

    /**
     * Forwards the container id and module to the sticky helper.
     */
    public void beforeInitEngine(String containerId, @NonNull AHDXContainerModule containerModule) {
        ahStickLinkableHelper.beforeInitContainerEngine(containerId, containerModule);
    }

    /**
     * Errors thrown during teardown are printed and not rethrown, so the listener removal is
     * skipped if the helper throws.
     */
    public void destroy() {
        try {
            if (null != ahStickLinkableHelper) {
                ahStickLinkableHelper.onDestroy();
            }
            mFloatingTitleBarGroup.getViewTreeObserver().removeOnGlobalLayoutListener(mViewTreeGlobalLayoutListener);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
