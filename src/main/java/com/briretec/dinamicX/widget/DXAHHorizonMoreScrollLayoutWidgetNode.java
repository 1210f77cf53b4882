/*
 * Wraps the framework's horizontal scroller in a HorizontalRefreshLayout whose right-side header
 * turns a pull past the end into a slider-jump DX event. onCreateView builds the wrapper and
 * header and resets the cached offset to 0. onRenderView unwraps back to the RecyclerView, applies
 * the header image and width, and attaches one tagged scroll listener. On every scroll that
 * listener writes the node's content offset, converted by px2dp, into AHDXMemoryCache under
 * groupName and cacheOffsetKey. Attribute setters and onClone fill the five configuration fields
 * that these steps read.
 */
package com.briretec.dinamicX.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.briretec.client.view.horizontal.HorizontalRefreshLayout;
import com.briretec.client.view.horizontal.RefreshCallBack;
import com.briretec.dinamicX.R;
import com.briretec.dinamicX.cache.AHDXMemoryCache;
import com.briretec.dinamicX.utils.AHDxLog;
import com.briretec.dinamicX.utils.ScreenUtils;
import com.briretec.dinamicX.view.RightRefreshHeader;
import com.taobao.android.dinamicx.expression.event.DXEvent;
import com.taobao.android.dinamicx.widget.DXScrollerLayout;
import com.taobao.android.dinamicx.widget.DXWidgetNode;
import com.taobao.android.dinamicx.widget.IDXBuilderWidgetNode;

/**
 * 横向滚动容器，右侧带“更多”刷新头，滚动时把偏移量缓存到 AHDXMemoryCache
 */
public class DXAHHorizonMoreScrollLayoutWidgetNode extends DXScrollerLayout {

    private static final String TAG = "DXAHHorizonMoreWg";

    /**
     * Attribute and event ids; the setters compare incoming ids against them by exact value, and
     * ONSLIDERJUMP is also the id of the event posted by the refresh callback.
     */
    public static final long DXAHHORIZONMORESCROLLLAYOUT_SLIDERJUMPMARGIN = -8954512924944438643L;
    public static final long DXAHHORIZONMORESCROLLLAYOUT_GROUPNAME = 4824651350669055159L;
    public static final long DXAHHORIZONMORESCROLLLAYOUT_CACHEOFFSETKEY = 3662002694248106642L;
    public static final long DXAHHORIZONMORESCROLLLAYOUT_MOREIMAGEWIDTH = 5954203279920739492L;
    public static final long DXAHHORIZONMORESCROLLLAYOUT_MOREIMAGEURL = -1459963435631874859L;
    public static final long DXAHHORIZONMORESCROLLLAYOUT_ONSLIDERJUMP = 7926181976596717032L;
    public static final long DXAHHORIZONMORESCROLLLAYOUT_AHHORIZONMORESCROLLLAYOUT = -4418650070607193589L;

    /**
     * groupName and cacheOffsetKey together address the offset entry in AHDXMemoryCache; the
     * scroll listener skips the write unless both are non-empty.
     */
    private String groupName;
    private String cacheOffsetKey;

    /**
     * An empty or null URL reaches the header as "", and a width or margin of 0 or less falls back
     * to the dp defaults below.
     */
    private String moreImageUrl;
    private int moreImageWidth;
    private int sliderJumpMargin;

    /**
     * Created in onCreateView and null before it, which is why setRightRefreshHeaderImage checks
     * it first.
     */
    private RightRefreshHeader rightRefreshHeader;

    private static final int DEFAULT_RIGHT_HEADER_WIDTH_DP = 50;
    private static final int DEFAULT_RIGHT_IMAGE_WIDTH_DP = 30;

    /**
     * Applies the configured image and header width; called from onRenderView so it runs after the
     * attribute setters have stored their values.
     */
    private void setRightRefreshHeaderImage() {
        if (null == rightRefreshHeader) {
            return;
        }

        int imageWidthPx = ScreenUtils.dp2px((float) DEFAULT_RIGHT_IMAGE_WIDTH_DP);
        String moreImageUrl = "";
        if (!TextUtils.isEmpty(this.moreImageUrl)) {
            moreImageUrl = this.moreImageUrl;
        }
        // moreImageWidth is used as given, with no dp conversion, while the fallback is 30
        // converted by dp2px.
        imageWidthPx = moreImageWidth > 0 ? moreImageWidth : imageWidthPx;
        rightRefreshHeader.setImageUrl(moreImageUrl, imageWidthPx);

        int headerWidthPx = ScreenUtils.dp2px((float) DEFAULT_RIGHT_HEADER_WIDTH_DP);
        // sliderJumpMargin sets the header width, with 50 dp as the fallback, so the attribute
        // controls how wide the "more" area is.
        headerWidthPx = (sliderJumpMargin > 0) ? sliderJumpMargin : headerWidthPx;
        rightRefreshHeader.setHeaderWidth(headerWidthPx);
    }

    /**
     * Only a right-side pull does anything; the left pull is ignored.
     */
    private final RefreshCallBack mRefreshCallBack = new RefreshCallBack() {

        @Override
        public void onRightRefreshing(@NonNull HorizontalRefreshLayout layout) {
            try {
                DXEvent dxEvent = new DXEvent(DXAHHORIZONMORESCROLLLAYOUT_ONSLIDERJUMP);
                postEvent(dxEvent);
            } catch (Exception e) {
                AHDxLog.e(TAG, "onRightRefreshing error:" + e.toString());
            }
            // Called outside the try, so the header leaves its refreshing state even when posting
            // the event throws.
            layout.onRefreshComplete();
        }

        @Override
        public void onLeftRefreshing(@NonNull HorizontalRefreshLayout layout) {

        }
    };


    @Override
    public DXWidgetNode build(Object o) {
        return new DXAHHorizonMoreScrollLayoutWidgetNode();
    }

    @Override
    public void onBindEvent(Context context, View view, long eventId) {
        super.onBindEvent(context, view, eventId);
    }

    /**
     * Copies the configuration fields after super.onClone; rightRefreshHeader is not copied and
     * belongs to whichever node created the view.
     */
    @Override
    public void onClone(DXWidgetNode dxWidgetNode, boolean deepClone) {
        if (dxWidgetNode == null) {
            return;
        }
        if (!(dxWidgetNode instanceof DXAHHorizonMoreScrollLayoutWidgetNode)) {
            return;
        }
        //must call
        super.onClone(dxWidgetNode, deepClone);
        DXAHHorizonMoreScrollLayoutWidgetNode node = (DXAHHorizonMoreScrollLayoutWidgetNode) dxWidgetNode;

        //copy
        this.cacheOffsetKey = node.cacheOffsetKey;
        this.groupName = node.groupName;
        this.moreImageUrl = node.moreImageUrl;
        this.moreImageWidth = node.moreImageWidth;
        this.sliderJumpMargin = node.sliderJumpMargin;
    }

    @Override
    public View onCreateView(Context context) {
        // The framework's own scroller view becomes a child of the refresh layout, so the view
        // returned to the framework is the wrapper.
        View view = super.onCreateView(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        HorizontalRefreshLayout horizontalRefreshLayout = new HorizontalRefreshLayout(context);
        rightRefreshHeader = new RightRefreshHeader(context);
        // The header is attached at position 1, the right side, matching the onRightRefreshing
        // handler.
        horizontalRefreshLayout.setRefreshHeader(rightRefreshHeader, 1);
        horizontalRefreshLayout.setRefreshCallback(mRefreshCallBack);
        horizontalRefreshLayout.addView(view, params);
        // Resets the stored offset for this key pair to 0 each time a view is created.
        AHDXMemoryCache.update(groupName, cacheOffsetKey, 0);
        return horizontalRefreshLayout;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Accepts either the bare RecyclerView or the wrapper and returns the first RecyclerView
     * child, or null if there is none.
     */
    private RecyclerView getRecyclerView(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if ((view instanceof HorizontalRefreshLayout)) {
            ViewGroup layout = (HorizontalRefreshLayout) view;
            int childCount = layout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childAt = layout.getChildAt(i);
                if (childAt instanceof RecyclerView) {
                    return (RecyclerView) childAt;
                }
            }
        }
        return null;
    }

    @Override
    public void onRenderView(Context context, View view) {
        // Hands the inner RecyclerView, not the wrapper, to the framework's render step.
        view = getRecyclerView(view);
        super.onRenderView(context, view);
        setRightRefreshHeaderImage();
        if (view instanceof RecyclerView) {
            setMyScrollListener(this, (RecyclerView) view);
        }
    }

    @Override
    public void onSetIntAttribute(long attrId, int value) {
        if (attrId == DXAHHORIZONMORESCROLLLAYOUT_MOREIMAGEWIDTH) {
            this.moreImageWidth = value;
        } else if (attrId == DXAHHORIZONMORESCROLLLAYOUT_SLIDERJUMPMARGIN) {
            this.sliderJumpMargin = value;
        } else {
            super.onSetIntAttribute(attrId, value);
        }
    }

    @Override
    public void onSetStringAttribute(long attrId, String value) {
        if (attrId == DXAHHORIZONMORESCROLLLAYOUT_CACHEOFFSETKEY) {
            this.cacheOffsetKey = value;
        } else if (attrId == DXAHHORIZONMORESCROLLLAYOUT_GROUPNAME) {
            this.groupName = value;
        } else if (attrId == DXAHHORIZONMORESCROLLLAYOUT_MOREIMAGEURL) {
            this.moreImageUrl = value;
        } else {
            super.onSetStringAttribute(attrId, value);
        }
    }

    /**
     * Applies the background to the inner RecyclerView instead of the wrapper, and does nothing if
     * none is found.
     */
    @Override
    public void setBackground(View view) {
        RecyclerView recyclerView = getRecyclerView(view);
        if (recyclerView == null) {
            return;
        }
        super.setBackground(recyclerView);
    }

    /**
     * Factory used to create a fresh node with default fields.
     */
    public static class Builder implements IDXBuilderWidgetNode {
        @Override
        public DXWidgetNode build(Object o) {
            return new DXAHHorizonMoreScrollLayoutWidgetNode();
        }
    }

    /**
     * The listener is stored as a tag on the RecyclerView; when the same view is rendered again,
     * the existing listener is pointed at the new node instead of adding a second one, so each
     * scroll triggers one cache write.
     */
    public void setMyScrollListener(@NonNull DXAHHorizonMoreScrollLayoutWidgetNode scrollLayoutWidgetNode, @NonNull RecyclerView recyclerView) {
        try {
            Object object = recyclerView.getTag(R.id.ah_dx_hscroll_recyclerview_scroll_istener);
            if (object instanceof MyRecyclerOnScrollListener) {
                MyRecyclerOnScrollListener listener = (MyRecyclerOnScrollListener) object;
                listener.scrollLayoutWidgetNode = scrollLayoutWidgetNode;
            } else {
                MyRecyclerOnScrollListener onMyScrollListener = new MyRecyclerOnScrollListener();
                onMyScrollListener.scrollLayoutWidgetNode = scrollLayoutWidgetNode;
                recyclerView.addOnScrollListener(onMyScrollListener);
                recyclerView.setTag(R.id.ah_dx_hscroll_recyclerview_scroll_istener, onMyScrollListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class MyRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

        /**
         * Reassigned on each render, so offsets always come from the node that last rendered into
         * this RecyclerView.
         */
        DXAHHorizonMoreScrollLayoutWidgetNode scrollLayoutWidgetNode;

        private MyRecyclerOnScrollListener() {
            super();
        }

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (null == scrollLayoutWidgetNode) {
                return;
            }
            // Read from the node, not from dx, so the stored value is the absolute offset rather
            // than the per-event delta.
            int contentOffset = scrollLayoutWidgetNode.getContentOffset();
            String groupName = this.scrollLayoutWidgetNode.groupName;
            String offsetKey = this.scrollLayoutWidgetNode.cacheOffsetKey;
            if (TextUtils.isEmpty(groupName) || TextUtils.isEmpty(offsetKey)) {
                return;
            }

            // Stored after px2dp conversion, for example 300 px at a density of 3 is stored as
            // 100.
            AHDXMemoryCache.update(groupName, offsetKey, ScreenUtils.px2dp(contentOffset));
        }
    }

}
