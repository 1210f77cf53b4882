/*
 * Controls when images inside an ExpandableListView's rows may load while the list scrolls. The
 * feature registers itself as the host's scroll listener to track the scroll state and when a
 * fling started. It also wraps the host's adapter, so every group or child view it hands out is
 * walked recursively. Each TMImageView in that view is told whether a fling is under way, and its
 * ImageLoadFeature is resumed only when the configured mode allows it. When scrolling stops, the
 * images in the rows attached to the list are resumed and the scroll flag is cleared.
 */
package com.tmall.wireless.ui.feature;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.briretec.client.uicore.R;
import com.taobao.uikit.extend.feature.features.ImageLoadFeature;
import com.taobao.uikit.feature.features.AbsFeature;
import com.tmall.wireless.ui.util.TMDeviceInfoUtil;
import com.tmall.wireless.ui.widget.TMImageView;

public class TMExpandableSmoothScrollFeature extends AbsFeature<ExpandableListView>
        implements TMExpandableAdapterCallback, AbsListView.OnScrollListener {
    public static final int MODE_FAST = 3;
    public static final int MODE_LAZY = 2;
    public static final int MODE_RADICAL = 0;
    public static final int MODE_SMART = 1;

    /**
     * Wall-clock time at which the latest fling began; FlingJustBegin measures against it.
     */
    private long startFlingTime;
    /**
     * One of the MODE_ constants; it is 0 (MODE_RADICAL) until constructor or setSmoothScrollMode
     * changes it.
     */
    private int smoothScrollMode = 0;
    private final String TAG = TMExpandableSmoothScrollFeature.class.getSimpleName();
    /**
     * Last state passed to onScrollStateChanged; 0 equals SCROLL_STATE_IDLE, so a list that has
     * never scrolled counts as idle.
     */
    private int mScrollState = 0;
    /**
     * Scratch result of getMaxImage; it must be reset to null before each search, as smartResume
     * does, or the widest view from an earlier row could win.
     */
    TMImageView maxImageView = null;
    /**
     * Scratch flag written by resumeLargeImage, whose nested calls discard their return values, so
     * only this field carries the result; smartResume clears it before each walk.
     */
    private boolean largeImageFound = false;

    /**
     * True only in the first 300 ms of a fling: a fling started at t=1000 ms still counts at 1299
     * ms but not at 1300 ms.
     */
    private boolean FlingJustBegin() {
        return SCROLL_STATE_FLING == mScrollState && Math.abs(System.currentTimeMillis() - startFlingTime) < 300;
    }

    private ImageLoadFeature getImageLoadFeature(TMImageView imageView) {
        return imageView.getImageLoadFeature();
    }

    /**
     * Depth-first walk that keeps the widest TMImageView in maxImageView, and on equal widths
     * keeps the first one found because the comparison is strict. It returns the field rather than
     * the recursive results, so the result is null only when the tree has no TMImageView and the
     * field started as null.
     */
    private TMImageView getMaxImage(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            for (int i = 0; i < vg.getChildCount(); i++) {
                getMaxImage(vg.getChildAt(i));
            }
        } else if (view instanceof TMImageView) {
            if (maxImageView == null) {
                maxImageView = (TMImageView) view;
            } else if (view.getWidth() > maxImageView.getWidth()) {
                maxImageView = (TMImageView) view;
            }
        }
        return maxImageView;
    }

    private void pause(View view, boolean is_onfling) {
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            for (int i = 0; i < vg.getChildCount(); i++) {
                pause(vg.getChildAt(i), is_onfling);
            }
        } else if (view instanceof TMImageView) {
            ImageLoadFeature imageLoadFeature = getImageLoadFeature((TMImageView) view);
            if(imageLoadFeature != null){
                if (SCROLL_STATE_FLING == mScrollState) {
                    imageLoadFeature.pause();
                } else {
                    imageLoadFeature.pause();
                }
            }
        }
    }

    /**
     * Resumes the ImageLoadFeature of every TMImageView under view; image views without a feature
     * are skipped.
     */
    private void resume(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            for (int i = 0; i < vg.getChildCount(); i++) {
                resume(vg.getChildAt(i));
            }
        } else if (view instanceof TMImageView){
            ImageLoadFeature feature = getImageLoadFeature((TMImageView) view);
            if (feature != null) {
                feature.resume();
            }
        }
    }

    /**
     * Resumes only TMImageViews wider than a quarter of the screen; with integer division, on a
     * 1080 px screen that means wider than 270 px. Whether any such view was found is reported
     * through largeImageFound, which this method never clears.
     */
    private boolean resumeLargeImage(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            for (int i = 0; i < vg.getChildCount(); i++) {
                resumeLargeImage(vg.getChildAt(i));
            }
        }else if (view instanceof TMImageView){
            int screenWidth = TMDeviceInfoUtil.instance(getHost().getContext()).getScreenWidth();
            if(view.getWidth() > screenWidth/4){
                largeImageFound = true;
                ImageLoadFeature feature = getImageLoadFeature((TMImageView) view);
                if (feature != null) {
                    feature.resume();
                }
            }
        }
        return largeImageFound;
    }

    /**
     * Passes the scroll flag to every TMImageView under view through its onScroll method.
     */
    private void setScroll(View view, boolean scroll) {
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            for (int i = 0; i < vg.getChildCount(); i++) {
                setScroll(vg.getChildAt(i), scroll);
            }
        } else if (view instanceof TMImageView) {
            ((TMImageView) view).onScroll(scroll);
        }
    }

    /**
     * Resumes the large images of one row; if none passes the quarter-screen test, it resumes only
     * the single widest TMImageView, if the row has one.
     */
    private void smartResume(View view) {
        largeImageFound = false;
        if (!resumeLargeImage(view)) {
            maxImageView = null;
            TMImageView imageView = getMaxImage(view);
            if (imageView != null) {
                resume(imageView);
            }
        }
    }

    @Override
    public void constructor(Context context, AttributeSet attrs, int defStyle) {
        // Attributes are read only when the view is inflated with an attribute set; otherwise the
        // mode keeps its field default or a later setSmoothScrollMode value.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TMListView, defStyle, 0);

            if (a != null) {
                // MODE_FAST is the fallback when the attribute set does not define smoothScroll.
                smoothScrollMode = a.getInt(R.styleable.TMListView_smoothScroll, MODE_FAST);
                a.recycle();
            }
        }
    }

    public int getScrollState() {
        return mScrollState;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Stored first, because the adapter methods read mScrollState when rows are bound during
        // this scroll.
        mScrollState = scrollState;
        // On idle, every row currently attached to the list has its images resumed and cleared of
        // the fling flag, which also covers rows bound while loading was held back.
        if (scrollState == SCROLL_STATE_IDLE) {
            resume(view);
            setScroll(view, false);
        } else if (SCROLL_STATE_FLING == scrollState) {
            // Rows bound within the next 300 ms may still load in SMART and LAZY modes.
            startFlingTime = System.currentTimeMillis();
        }
    }

    public void setSmoothScrollMode(int smoothScrollMode) {
        this.smoothScrollMode = smoothScrollMode;
    }

    @Override
    public ExpandableListAdapter wrapAdapter(ExpandableListAdapter adapter) {
        // An adapter that is already a SmoothAdapter is not wrapped again, and null is returned
        // unchanged.
        if (adapter != null && !(adapter instanceof SmoothAdapter)) {
            return new SmoothAdapter(adapter);
        } else {
            return adapter;
        }

    }

    @Override
    public void setHost(ExpandableListView listView) {
        super.setHost(listView);
        // Replaces whatever scroll listener the list had, so the scroll state reaches this
        // feature.
        listView.setOnScrollListener(this);
    }

    /**
     * Forwards data, id and observer calls to the wrapped adapter, and after each group or child
     * view is built decides whether that view's images may load.
     */
    public class SmoothAdapter implements ExpandableListAdapter {
        private ExpandableListAdapter mDelegateAdapter;

        public SmoothAdapter(ExpandableListAdapter listAdapter) {
            this.mDelegateAdapter = listAdapter;

        }

        @Override
        public boolean areAllItemsEnabled() {
            return mDelegateAdapter.areAllItemsEnabled();
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return mDelegateAdapter.getChildId(groupPosition, childPosition);
        }

        @Override
        public final View getChildView(int groupPosition, int childPosition,
                        boolean isLastChild, View convertView, ViewGroup parent) {
            boolean isLoad = false;

            // The delegate builds the row first; its images are then flagged with the current
            // fling state before the mode decides whether to resume them.
            View view = mDelegateAdapter.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
            setScroll(view, mScrollState == SCROLL_STATE_FLING);
            // RADICAL loads only when idle. SMART and LAZY load unless a fling is under way, or
            // while one is in its first 300 ms. FAST always loads. Any other mode value leaves
            // isLoad false.
            switch (smoothScrollMode){
                case MODE_RADICAL:
                    isLoad = (mScrollState == SCROLL_STATE_IDLE);
                    break;
                case MODE_SMART:
                case MODE_LAZY:
                    isLoad = SCROLL_STATE_FLING != mScrollState;
                    if (FlingJustBegin()) {
                        isLoad = true;
                    }
                    break;
                case MODE_FAST:
                    isLoad = true;
                    break;
            }
            if (isLoad) {
                boolean load = true;
                // In SMART mode while touch-scrolling or in the opening moments of a fling, only
                // the large images (or the widest one) are resumed instead of all of them; when
                // idle, every image is resumed. For example, SMART during a touch scroll gives
                // isLoad true and then takes the smartResume path.
                if (smoothScrollMode == MODE_SMART && mScrollState != SCROLL_STATE_IDLE) {
                    load = false;
                    smartResume(view);
                }
                if (load) {
                    resume(view);
                }
            }
            return view;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return mDelegateAdapter.getChildrenCount(groupPosition);
        }

        @Override
        public long getCombinedChildId(long groupId, long childId) {
            return mDelegateAdapter.getCombinedChildId(groupId, childId);
        }

        @Override
        public long getCombinedGroupId(long groupId) {
            return mDelegateAdapter.getCombinedGroupId(groupId);
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mDelegateAdapter.getGroup(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return mDelegateAdapter.getGroupCount();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return mDelegateAdapter.getGroupId(groupPosition);
        }

        @Override
        public final View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // Unlike child rows, a freshly inflated group view (convertView null) always resumes
            // its images; the mode is applied only to recycled views.
            boolean isLoad = true;
            boolean hasConvertView = convertView != null;
            View view = mDelegateAdapter.getGroupView(groupPosition, isExpanded, convertView, parent);
            setScroll(view, mScrollState == SCROLL_STATE_FLING);
            if (hasConvertView) {
                switch (smoothScrollMode){
                    case MODE_RADICAL:
                        isLoad = mScrollState == SCROLL_STATE_IDLE;
                        break;
                    case MODE_SMART:
                    case MODE_LAZY:
                        isLoad = SCROLL_STATE_FLING != mScrollState;
                        if (FlingJustBegin()) {
                            isLoad = true;
                        }
                        break;
                    case MODE_FAST:
                        isLoad = true;
                        break;
                    // For a recycled group view with an unknown mode, loading stays blocked.
                    default:
                        isLoad = false;
                        break;
                }
            }
            if (isLoad) {
                boolean load = true;
                if (smoothScrollMode == MODE_SMART && mScrollState != SCROLL_STATE_IDLE) {
                    load = false;
                    smartResume(view);
                }
                if (load) {
                    resume(view);
                }
            }
            return view;
        }

        @Override
        public boolean hasStableIds() {
            return mDelegateAdapter.hasStableIds();
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return mDelegateAdapter.isChildSelectable(groupPosition, childPosition);
        }

        @Override
        public boolean isEmpty() {
            return mDelegateAdapter.isEmpty();
        }

        @Override
        public void onGroupCollapsed(int groupPosition) {
            mDelegateAdapter.onGroupCollapsed(groupPosition);
        }

        @Override
        public void onGroupExpanded(int groupPosition) {
            mDelegateAdapter.onGroupExpanded(groupPosition);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mDelegateAdapter.registerDataSetObserver(observer);

        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mDelegateAdapter.unregisterDataSetObserver(observer);
        }
    }
}
