/*
 * Shows a horizontally scrollable row of tab views that follows a ViewPager or a ViewPager2. Tabs
 * are built from the adapter's page titles or from a supplied title list, and all of them share
 * one click listener that switches the pager. The layout registers its own page listener on the
 * pager. That listener passes each position and fraction to the child strip through
 * onViewPagerPageChanged, scrolls this view so the active tab stays visible, and then forwards the
 * event to the listener the caller set. Layout and text-size setters take effect the next time
 * tabs are built or restyled. For ViewPager2 there is an optional mode in which a ValueAnimator
 * moves between fractional positions instead of tracking the pager directly.
 */
package com.briretec.llm.assistant.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.briretec.llm.assistant.main.R;
import com.briretec.llm.assistant.main.utils.DeviceUtilsKt;
import com.briretec.llm.assistant.main.utils.PageAnimationType;
import com.briretec.llm.assistant.main.utils.ViewPager2HelperKt;

import java.util.ArrayList;
import java.util.List;

public class LlmSlidingTabLayout extends HorizontalScrollView {

    /**
     * Tab点击回调函数
     */
    public interface OnTabClickCallback {

        /**
         * Tab点击后回调
         *
         * @param position 点击的位置
         */
        void onTabClick(int position);
    }

    public interface TabColorizer {

        int getIndicatorColor(int position);

        int getDividerColor(int position);

    }

    /**
     * Horizontal gap, in dp, kept to the left of the active tab when the view is not centering; it
     * is converted to pixels once, in the constructor.
     */
    private static final int TITLE_OFFSET_DIPS = 24;
    private static final int TAB_VIEW_PADDING_DIPS = 16;
    /**
     * Used as a raw pixel height, not dp, both for default tab views and by getTabStripHeight.
     */
    private static final int TAB_VIEW_TEXT_HEIGHT = 100;
    private static final int TAB_VIEW_TEXT_SIZE_SP = 12;
    /**
     * Pixel value of TITLE_OFFSET_DIPS for this screen; for example, density 2 gives 48.
     */
    private int mTitleOffset;

    /**
     * Layout inflated for each tab. It is non-zero by default, so createDefaultTabView is only the
     * fallback when inflation yields no view or the id is set to 0.
     */
    private int mTabViewLayoutId;
    private int mTabViewTextViewId;

    /**
     * While false, scrollToTab and setCurrentTab leave text colors alone;
     * setSelectedAndNormalColors sets it to true.
     */
    private boolean mSetSelectedColor;
    private int mNormalColor;
    private int mSelectedColor;
    private int mUnselectTextSize;

    /**
     * While false, tab backgrounds are never restyled; setSelectedAndNormalBackColors sets it to
     * true.
     */
    private boolean mSetSelectedBackColor;
    private int mNormalBackColor;
    private int mSelectedBackColor;

    private int mSelectTextSize;
    private boolean mUseBold;
    /**
     * Corner radius in dp, applied only to the first and last tab backgrounds, and only when
     * mShapeSet is true.
     */
    private float mShapeCorner;
    private boolean mShapeSet;
    private boolean mScrollToCenter;
    private int mCenterOffset;

    private ViewPager mViewPager;
    private ViewPager2 mViewPager2;
    private List<String> mViewPager2Titles;

    private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;
    private ViewPager2.OnPageChangeCallback mViewPagerPage2ChangeListener;
    private final LlmSlidingTabStrip mTabStrip;
    private InternalViewPager2Listener mInternalViewPager2Listener;
    private OnTabClickCallback tabClickCallback;
    
    // ViewPager2动画控制
    private boolean canViewPager2SmoothScroll = false;
    /**
     * Only one indicator animation runs at a time; a new request cancels the running one before
     * replacing this field.
     */
    private ValueAnimator mIndicatorAnimator;
    private long mIndicatorAnimationDuration = 300L;
    private Interpolator mIndicatorInterpolator = new DecelerateInterpolator();
    /**
     * Last position the indicator was moved to, split into an integer index and a 0..1 fraction.
     * The value -1 means nothing has been recorded yet, and the pager's current item is used
     * instead.
     */
    private int mCurrentIndicatorPosition = -1;
    private float mCurrentIndicatorOffset = 0f;
    /**
     * Title views in the same order as the strip's children, so index i here matches child i; it
     * is rebuilt whenever the strip is repopulated.
     */
    private List<TextView> mTabTvList = new ArrayList<TextView>();

    public LlmSlidingTabLayout(Context context) {
        this(context, null);
    }


    public LlmSlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public LlmSlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Color and background styling stay off until their setters are called; only the default
        // values are loaded here.
        mTabViewLayoutId = R.layout.ddt_slide_tab_custom_title;
        mTabViewTextViewId = R.id.ddt_tab_title;
        mSetSelectedColor = false;
        mSelectedColor = getResources().getColor(R.color.selvodor_ui_color_00caab);
        mNormalColor = getResources().getColor(R.color.selvodor_ui_color_272636);
        mUnselectTextSize = 16;
        mSetSelectedBackColor = false;
        mSelectedBackColor = 0;
        mNormalBackColor = 0;
        mSelectTextSize = 16;
        mUseBold = false;
        mShapeCorner = 0;
        mShapeSet = false;
        mScrollToCenter = false;
        mCenterOffset = 0;

        // Disable the Scroll Bar
        setHorizontalScrollBarEnabled(false);

        setHorizontalFadingEdgeEnabled(false);

        // Make sure that the Tab Strips fills this View
        setFillViewport(true);

        // The scaled offset is computed once, so a later density change does not update it.
        mTitleOffset = (int) (TITLE_OFFSET_DIPS * getResources().getDisplayMetrics().density);

        // The strip is the only child of this scroll view, and every tab view becomes a child of
        // the strip.
        mTabStrip = new LlmSlidingTabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Returns the scrollX that puts the middle of the tab (shifted by positionOffset) at the
     * middle of this view, plus mCenterOffset, clamped to the scrollable range. Example: width
     * 400, strip 1000, tab left 500 and width 100, offsets 0 gives 550 - 200 = 350. A tab near the
     * end that gives 700 is clamped to the maximum of 600.
     */
    private int calculateCenterScrollX(View selectedTab, int positionOffset, int tabIndex) {
        int containerWidth = getWidth();
        
        // 如果容器宽度为0（异常情况），直接使用简单的scrollTo坐标
        if (containerWidth == 0) {
            // Before the first layout the width is 0, so centering cannot be computed and the
            // left-aligned formula is used instead.
            return selectedTab.getLeft() + positionOffset - mTitleOffset;
        }
        
        // 计算选中Tab的中心点
        int selectedTabCenter = selectedTab.getLeft() + selectedTab.getWidth() / 2 + positionOffset;
        
        // 获取实际内容宽度
        int contentWidth = mTabStrip.getWidth();
        
        // 内容不超过容器宽度时不居中，使用简单的scrollTo坐标
        if (contentWidth <= containerWidth) {
            // When every tab fits on screen there is nothing to scroll, so the plain formula is
            // kept; HorizontalScrollView clamps it to 0.
            return selectedTab.getLeft() + positionOffset - mTitleOffset;
        }
        
        // 计算滚动位置，使选中的Tab居中
        int scrollX = selectedTabCenter - containerWidth / 2 + mCenterOffset;
        
        // 简单的边界检查
        int maxScrollX = Math.max(0, contentWidth - containerWidth);
        if (scrollX < 0) {
            scrollX = 0;
        } else if (scrollX > maxScrollX) {
            scrollX = maxScrollX;
        }
        
        return scrollX;
    }

    private void scrollToTab(int tabIndex, int positionOffset) {
        scrollToTab(tabIndex, positionOffset, false);
    }

    /**
     * Restyles the tab and scrolls so tabIndex is visible. positionOffset is a pixel shift toward
     * the next tab, usually the page fraction times this tab's width. With isAnimating true it
     * uses smoothScrollTo; otherwise it jumps. Out-of-range indexes do nothing.
     */
    private void scrollToTab(int tabIndex, int positionOffset, boolean isAnimating) {
        final int tabStripChildCount = mTabStrip.getChildCount();
        if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
            return;
        }

        View selectedChild = mTabStrip.getChildAt(tabIndex);
        
        // Update text color immediately
        if (mSetSelectedColor) {
            // Styling runs on every call, so during a swipe the highlight follows the tab index
            // passed in, which is the left page of the pair being scrolled.
            setTextColor(tabIndex);
        }
        if (mSetSelectedBackColor) {
            setTabBackColor(tabIndex);
        }
        
        if (selectedChild != null) {
            int targetScrollX;
            if (mScrollToCenter) {
                targetScrollX = calculateCenterScrollX(selectedChild, positionOffset, tabIndex);
            } else {
                targetScrollX = selectedChild.getLeft() + positionOffset;
                // The first tab at rest is not shifted, so it sits flush at scrollX 0. Any other
                // position keeps mTitleOffset of space on its left; for example, left 600 with a
                // 48-pixel offset scrolls to 552.
                if (tabIndex > 0 || positionOffset > 0) {
                    targetScrollX -= mTitleOffset;
                }
            }
            
            if (isAnimating) {
                smoothScrollTo(targetScrollX, 0);
            } else {
                scrollTo(targetScrollX, 0);
            }
        }
    }

    /**
     * Moves the strip and the scroll position to targetPosition + positionOffset. In animated mode
     * it interpolates from the last recorded fractional position over mIndicatorAnimationDuration.
     * In plain mode it applies the target at once without scroll animation or position
     * bookkeeping.
     */
    public void smoothScrollIndicatorToPosition(int targetPosition, float positionOffset) {
        if (!canViewPager2SmoothScroll) {
            mTabStrip.onViewPagerPageChanged(targetPosition, positionOffset);
            // getChildAt returns null for a missing index, which makes the pixel shift 0;
            // scrollToTab then rejects the bad index itself.
            int scrollPosition = (int) (positionOffset * (mTabStrip.getChildAt(targetPosition) != null ? 
                mTabStrip.getChildAt(targetPosition).getWidth() : 0));
            scrollToTab(targetPosition, scrollPosition, false);
            return;
        }

        // 取消之前的动画
        if (mIndicatorAnimator != null && mIndicatorAnimator.isRunning()) {
            mIndicatorAnimator.cancel();
        }

        final int tabStripChildCount = mTabStrip.getChildCount();
        if (tabStripChildCount == 0 || targetPosition < 0 || targetPosition >= tabStripChildCount) {
            return;
        }

        // 获取当前位置
        float currentPosition = mCurrentIndicatorPosition >= 0 ? 
            mCurrentIndicatorPosition + mCurrentIndicatorOffset
            : (mViewPager2 != null ? mViewPager2.getCurrentItem() : 0);
        float targetFloatPosition = targetPosition + positionOffset;

        // 如果位置变化很小，直接设置位置
        if (Math.abs(currentPosition - targetFloatPosition) < 0.01f) {
            mTabStrip.onViewPagerPageChanged(targetPosition, positionOffset);
            int scrollPosition = (int) (positionOffset * (mTabStrip.getChildAt(targetPosition) != null ? 
                mTabStrip.getChildAt(targetPosition).getWidth() : 0));
            scrollToTab(targetPosition, scrollPosition, true);
            mCurrentIndicatorPosition = targetPosition;
            mCurrentIndicatorOffset = positionOffset;
            return;
        }

        // 创建动画来平滑移动指示器
        mIndicatorAnimator = ValueAnimator.ofFloat(currentPosition, targetFloatPosition);
        mIndicatorAnimator.setDuration(mIndicatorAnimationDuration);
        mIndicatorAnimator.setInterpolator(mIndicatorInterpolator);
        
        mIndicatorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Splits the animated value into page and fraction. For example, 2.4 becomes
                // position 2 with offset 0.4, and the scroll shift is 0.4 times tab 2's width.
                float animatedValue = (Float) animation.getAnimatedValue();
                int animatedPosition = (int) animatedValue;
                float animatedOffset = animatedValue - animatedPosition;
                
                // 确保位置在有效范围内
                if (animatedPosition < 0) {
                    animatedPosition = 0;
                    animatedOffset = 0f;
                } else if (animatedPosition >= tabStripChildCount) {
                    animatedPosition = tabStripChildCount - 1;
                    animatedOffset = 0f;
                }
                
                // 更新指示器位置
                mTabStrip.onViewPagerPageChanged(animatedPosition, animatedOffset);
                
                // 滚动视图
                View currentChild = mTabStrip.getChildAt(animatedPosition);
                if (currentChild != null) {
                    int scrollPosition = (int) (animatedOffset * currentChild.getWidth());
                    scrollToTab(animatedPosition, scrollPosition, true);
                }
                
                // 更新当前位置记录
                mCurrentIndicatorPosition = animatedPosition;
                mCurrentIndicatorOffset = animatedOffset;
            }
        });

        // Animator calls onAnimationEnd after onAnimationCancel as well. The flag below stops a
        // cancelled run from snapping to its old target after a newer animation has begun.
        mIndicatorAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean mCanceled;

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mCanceled) {
                    return;
                }
                // 确保最终位置正确
                mTabStrip.onViewPagerPageChanged(targetPosition, positionOffset);
                View finalChild = mTabStrip.getChildAt(targetPosition);
                if (finalChild != null) {
                    int scrollPosition = (int) (positionOffset * finalChild.getWidth());
                    scrollToTab(targetPosition, scrollPosition, true);
                }
                mCurrentIndicatorPosition = targetPosition;
                mCurrentIndicatorOffset = positionOffset;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mCanceled = true;
                // 动画被取消时，确保位置正确
                if (mCurrentIndicatorPosition >= 0) {
                    // Leaves the strip at the last frame's position, which the next animation
                    // reads as its start.
                    mTabStrip.onViewPagerPageChanged(mCurrentIndicatorPosition, mCurrentIndicatorOffset);
                }
            }
        });

        mIndicatorAnimator.start();
    }

    /**
     * Turns on animated indicator movement for ViewPager2. This changes how the internal
     * ViewPager2 listener, smoothScrollIndicatorToPosition and tab clicks behave.
     */
    public void canViewPager2SmoothScroll(boolean canViewPager2SmoothScroll1) {
        canViewPager2SmoothScroll = canViewPager2SmoothScroll1;
    }

    /**
     * Fallback tab view. Its LinearLayout params use width 0 and weight 1, so in a horizontal
     * LinearLayout parent the tabs split the width equally, and its height is TAB_VIEW_TEXT_HEIGHT
     * pixels.
     */
    public TextView createDefaultTabView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_VIEW_TEXT_SIZE_SP);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        // 使用可点击的背景样式
        TypedValue outValue = new TypedValue();
        // Resolves the theme's selectableItemBackground to a resource id so the tab shows the
        // platform's touch feedback.
        getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        textView.setBackgroundResource(outValue.resourceId);
        textView.setAllCaps(true);
        int padding = (int) (TAB_VIEW_PADDING_DIPS * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, 0, padding, 0);
        
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            0, TAB_VIEW_TEXT_HEIGHT, 1.0f);
        textView.setLayoutParams(params);
        
        return textView;
    }

    /**
     * Looks up a view by id inside the tab at position. It returns null when no custom layout id
     * is set or when position is past the last tab.
     */
    public View getInsideViewById(int position, int id) {
        if (mTabViewLayoutId != 0){
            if (position < mTabStrip.getChildCount()) {
                View tabBase = mTabStrip.getChildAt(position);
                return tabBase.findViewById(id);
            }
        }
        return null;
    }

    public int getTabStripHeight() {
        return TAB_VIEW_TEXT_HEIGHT;
    }

    /**
     * When the view is re-attached, it scrolls straight to the pager's current page with no
     * offset. If both pagers are set, the ViewPager2 call runs last and wins.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (mViewPager != null){
            scrollToTab(mViewPager.getCurrentItem(), 0);
        }
        if (mViewPager2 != null){
            scrollToTab(mViewPager2.getCurrentItem(), 0);
        }
    }

    /**
     * Rebuilds one tab per entry of mViewPager2Titles, so that list must be set first, as
     * setViewPager2 does. Each tab's title TextView must be found, or the tab view must itself be
     * a TextView.
     */
    public void populate2TabStrip(){
        mTabStrip.removeAllViews();
        mTabTvList.clear();

        TabClickListener tabClickListener = new TabClickListener();

        for (int i = 0; i < mViewPager2Titles.size(); i++) {
            View tabView = null;
            TextView tabTitleView = null;

            if (mTabViewLayoutId != 0) {
                // If there is a custom tab view layout id set, try and inflate it
                tabView = LayoutInflater.from(getContext()).inflate(mTabViewLayoutId, mTabStrip,
                    false);
                tabTitleView = (TextView) tabView.findViewById(mTabViewTextViewId);
            }

            if (tabView == null) {
                tabView = createDefaultTabView(getContext());
            }

            if (tabTitleView == null && TextView.class.isInstance(tabView)) {
                tabTitleView = (TextView) tabView;
            }

            tabTitleView.setText(mViewPager2Titles.get(i));

            // Uses the DIP unit rather than SP, so the size does not follow the user's font scale.
            tabTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mUnselectTextSize);

            // One listener instance serves every tab; it finds the clicked index by comparing the
            // view against the strip's children.
            tabView.setOnClickListener(tabClickListener);

            mTabTvList.add(tabTitleView);
            mTabStrip.addView(tabView);
        }
    }

    /**
     * Same build as populate2TabStrip, but titles and count come from the ViewPager adapter, which
     * must be non-null.
     */
    public void populateTabStrip() {
        mTabStrip.removeAllViews();
        mTabTvList.clear();

        final PagerAdapter adapter = mViewPager.getAdapter();
        final OnClickListener tabClickListener = new TabClickListener();

        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView = null;
            TextView tabTitleView = null;

            if (mTabViewLayoutId != 0) {
                // If there is a custom tab view layout id set, try and inflate it
                tabView = LayoutInflater.from(getContext()).inflate(mTabViewLayoutId, mTabStrip,
                    false);
                tabTitleView = (TextView) tabView.findViewById(mTabViewTextViewId);
            }

            if (tabView == null) {
                tabView = createDefaultTabView(getContext());
            }

            if (tabTitleView == null && TextView.class.isInstance(tabView)) {
                tabTitleView = (TextView) tabView;
            }

            tabTitleView.setText(adapter.getPageTitle(i));

            tabTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mUnselectTextSize);

            tabView.setOnClickListener(tabClickListener);

            mTabTvList.add(tabTitleView);
            mTabStrip.addView(tabView);
        }
    }

    /**
     * Rewrites titles in place from the ViewPager adapter, in list order. It does not add or
     * remove tabs, so a change in page count needs populateTabStrip instead.
     */
    public void refreshTabText() {
        int childPos = 0;
        PagerAdapter adapter = mViewPager.getAdapter();
        for(TextView tv : mTabTvList) {
            tv.setText(adapter.getPageTitle(childPos));
            childPos ++;
        }
    }

    public void setBottomBorderColor(int color) {
        mTabStrip.setCustomBottomBorderColor(color);
    }

    public void setBottomBorderHeight(int height) {
        mTabStrip.setCustomBottomBorderHeight(height);
    }

    public void setCenterOffset(int centerOffset) {
        mCenterOffset = centerOffset;
    }

    /**
     * Only restyles the tab. It neither moves the pager nor scrolls this view, and an index past
     * the last tab is ignored.
     */
    public void setCurrentTab(int currentTab) {
        if (mSetSelectedColor && mTabStrip.getChildCount() > currentTab) {
            setTextColor(currentTab);
        }
        if (mSetSelectedBackColor && mTabStrip.getChildCount() > currentTab) {
            setTabBackColor(currentTab);
        }
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        mTabStrip.setCustomTabColorizer(tabColorizer);
    }

    /**
     * Only stored; existing tabs keep their views until the strip is populated again.
     */
    public void setCustomTabView(int layoutId, int textViewId) {
        mTabViewLayoutId = layoutId;
        mTabViewTextViewId = textViewId;
    }
    public void setDividerColors(int... colors) {
        mTabStrip.setDividerColors(colors);
    }

    /**
     * Also used as the page-switch duration when a tab is clicked in animated ViewPager2 mode.
     */
    public void setIndicatorAnimationDuration(long duration) {
        mIndicatorAnimationDuration = duration;
    }

    public void setIndicatorColor(int position, int color) {
        mTabStrip.setIndicatorColor(position, color);
    }

    public void setIndicatorInterpolator(Interpolator interpolator) {
        mIndicatorInterpolator = interpolator;
    }

    public void setIndicatorRadius(int indicatorRadius) {
        mTabStrip.setIndicatorRadius(indicatorRadius);
    }

    public void setIndicatorWidthPx(float indicatorWidth) {
        mTabStrip.setIndicatorWidthPx(indicatorWidth);
    }

    /**
     * Receives every ViewPager2 event after the internal callback has handled it.
     */
    public void setOnPage2ChangeListener(ViewPager2.OnPageChangeCallback listener) {
        mViewPagerPage2ChangeListener = listener;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mViewPagerPageChangeListener = listener;
    }

    public void setOnTabClickCallback(OnTabClickCallback callback) {
        tabClickCallback = callback;
    }

    public void setScrollToCenter(boolean scrollToCenter) {
        mScrollToCenter = scrollToCenter;
    }

    /**
     * Applied only when mUseBold is true; otherwise the selected tab keeps the unselected size.
     */
    public void setSelectTextSizeDP(int size) {
        mSelectTextSize = size;
    }

    public void setSelectedAndNormalBackColors(int selectedBackColor, int normalBackColor) {
        mSelectedBackColor = selectedBackColor;
        mNormalBackColor = normalBackColor;
        mSetSelectedBackColor = true;
    }

    public void setSelectedAndNormalColors(int selectedColor, int normalColor) {
        mSelectedColor = selectedColor;
        mNormalColor = normalColor;
        mSetSelectedColor = true;
    }

    public void setSelectedIndicatorColors(int... colors) {
        mTabStrip.setSelectedIndicatorColors(colors);
    }

    public void setSelectedIndicatorHeight(int height) {
        mTabStrip.setCustomIndicatorHeight(height);
    }

    public void setSelectedIndicatorPaddingOneSide(int padding){
        mTabStrip.setSelectedIndicatorPaddingOneSide(padding);
    }

    /**
     * Has a visible effect only together with setSelectedAndNormalBackColors, because corners are
     * drawn only in setTabBackColor.
     */
    public void setShapeCornerDP(float dp) {
        mShapeCorner = dp;
        mShapeSet = true;
    }

    public void setTabBackgroundColor(int color) {
        mTabStrip.setBackgroundColor(color);
    }

    public void setUnselectTextSizeDP(int size) {
        mUnselectTextSize = size;
    }

    public void setUseBold(boolean bold){
        mUseBold = bold;
    }

    /**
     * ViewPager holds a single listener set this way, so the internal listener replaces any
     * listener set before. A null pager leaves the strip empty.
     */
    public void setViewPager(ViewPager viewPager) {
        mTabStrip.removeAllViews();

        this.mViewPager = viewPager;
        if (viewPager != null) {
            viewPager.setOnPageChangeListener(new InternalViewPagerListener());
            populateTabStrip();
        }
    }
    /**
     * titles must not be null, and its size must equal the number of tabs built, otherwise a
     * RuntimeException is thrown. With a null pager no tabs are built, so only an empty list
     * passes. Each call replaces the callback registered by the previous call.
     */
    public void setViewPager2(ViewPager2 viewPager2, List<String> titles) {
        mTabStrip.removeAllViews();

        // Unregisters from the previous pager so it stops driving this layout after the switch.
        if (mViewPager2 != null && mInternalViewPager2Listener != null) {
            mViewPager2.unregisterOnPageChangeCallback(mInternalViewPager2Listener);
        }
        this.mViewPager2 = viewPager2;
        this.mViewPager2Titles = titles;
        if (viewPager2 != null) {
            mInternalViewPager2Listener = new InternalViewPager2Listener();
            viewPager2.registerOnPageChangeCallback(mInternalViewPager2Listener);
            populate2TabStrip();
        }
        if (mViewPager2Titles.size() != mTabStrip.getChildCount()) {
            throw new RuntimeException("Tab数量和Title数量不相等");
        }
    }

    /**
     * Gives the selected tab mSelectedBackColor and every other tab mNormalBackColor. When a shape
     * is set, the first tab gets only its top-left corner rounded and the last tab only its
     * top-right corner, following GradientDrawable's radii order: top-left, top-right,
     * bottom-right, bottom-left. With a single tab, only the first-tab branch runs.
     */
    private void setTabBackColor(int currentTab) {
        for(int i = 0; i < mTabStrip.getChildCount(); i++)
        {
            if (i == currentTab) {
                // select background color
                if (i == 0 && mShapeSet) {
                    GradientDrawable background = new GradientDrawable();
                    background.setColor(mSelectedBackColor);
                    background.setCornerRadii(new float[]{DeviceUtilsKt.dp2px(mShapeCorner),
                        DeviceUtilsKt.dp2px(mShapeCorner), 0, 0, 0, 0, 0, 0});
                    mTabStrip.getChildAt(i).setBackground(background);
                } else if (i == mTabStrip.getChildCount() - 1 && mShapeSet) {
                    GradientDrawable background = new GradientDrawable();
                    background.setColor(mSelectedBackColor);
                    background.setCornerRadii(new float[]{0, 0, DeviceUtilsKt.dp2px(mShapeCorner),
                        DeviceUtilsKt.dp2px(mShapeCorner), 0, 0, 0, 0});
                    mTabStrip.getChildAt(i).setBackground(background);
                } else {
                    mTabStrip.getChildAt(i).setBackgroundColor(mSelectedBackColor);
                }
            } else {
                // unselect background color
                if (i == 0 && mShapeSet) {
                    GradientDrawable background = new GradientDrawable();
                    background.setColor(mNormalBackColor);
                    background.setCornerRadii(new float[]{DeviceUtilsKt.dp2px(mShapeCorner),
                        DeviceUtilsKt.dp2px(mShapeCorner), 0, 0, 0, 0, 0, 0});
                    mTabStrip.getChildAt(i).setBackground(background);
                } else if (i == mTabStrip.getChildCount() - 1 && mShapeSet) {
                    GradientDrawable background = new GradientDrawable();
                    background.setColor(mNormalBackColor);
                    background.setCornerRadii(new float[]{0, 0, DeviceUtilsKt.dp2px(mShapeCorner),
                        DeviceUtilsKt.dp2px(mShapeCorner), 0, 0, 0, 0});
                    mTabStrip.getChildAt(i).setBackground(background);
                } else {
                    mTabStrip.getChildAt(i).setBackgroundColor(mNormalBackColor);
                }
            }
        }
    }

    /**
     * Resets every tab to the normal color, unselected size and no fake bold, then styles only
     * currentTab. Clearing first means no earlier highlight is left behind.
     */
    private void setTextColor(int currentTab) {
        for(int i = 0; i < mTabStrip.getChildCount(); i++) {
            TextView textView;
            if (mTabViewLayoutId != 0) {
                textView = (TextView) mTabStrip.getChildAt(i).findViewById(mTabViewTextViewId);
            } else {
                textView = (TextView) mTabStrip.getChildAt(i);
            }
            textView.setTextColor(mNormalColor);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mUnselectTextSize);
            textView.getPaint().setFakeBoldText(false);
        }
        TextView textView;
        if (mTabViewLayoutId != 0) {
            textView = (TextView) mTabStrip.getChildAt(currentTab).findViewById(mTabViewTextViewId);
        } else {
            textView = (TextView) mTabStrip.getChildAt(currentTab);
        }
        if (mUseBold) {
            textView.getPaint().setFakeBoldText(true);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mSelectTextSize);
        }
        textView.setTextColor(mSelectedColor);

        invalidate();
    }

    /**
     * Drives the layout from a ViewPager, then forwards each event to
     * mViewPagerPageChangeListener.
     */
    public class InternalViewPagerListener implements ViewPager.OnPageChangeListener {

        private int mScrollState;

        private InternalViewPagerListener() {}

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int tabStripChildCount = mTabStrip.getChildCount();
            if ((tabStripChildCount == 0) || (position < 0) || (position >= tabStripChildCount)) {
                return;
            }

            mTabStrip.onViewPagerPageChanged(position, positionOffset);

            View selectedTitle = mTabStrip.getChildAt(position);
            // Turns the page fraction into pixels. For example, 0.25 of a 200-pixel tab shifts the
            // scroll by 50 toward the next tab.
            int extraOffset = (selectedTitle != null)
                ? (int) (positionOffset * selectedTitle.getWidth())
                : 0;

            scrollToTab(position, extraOffset);

            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrolled(position, positionOffset,
                    positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Stored so onPageSelected can tell a finished jump from a selection that happens
            // mid-drag.
            mScrollState = state;

            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // During a drag or settle, onPageScrolled already tracks the movement, so updating
            // here would cause a jump. Only an idle selection, such as setCurrentItem without
            // smooth scrolling, snaps directly.
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                mTabStrip.onViewPagerPageChanged(position, 0f);
                scrollToTab(position, 0);
            }
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageSelected(position);
            }
        }
    }

    /**
     * Drives the layout from a ViewPager2 in either plain tracking or animated mode, then forwards
     * each event to mViewPagerPage2ChangeListener.
     */
    public class InternalViewPager2Listener extends ViewPager2.OnPageChangeCallback {

        private int mScrollState;

        private InternalViewPager2Listener() {}

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int tabStripChildCount = mTabStrip.getChildCount();
            if ((tabStripChildCount == 0) || (position < 0) || (position >= tabStripChildCount)) {
                return;
            }

            if (canViewPager2SmoothScroll) {
                // 使用动画指示器，这里只在拖拽过程中更新位置和颜色
                if (mScrollState == ViewPager2.SCROLL_STATE_DRAGGING) {
                    mTabStrip.onViewPagerPageChanged(position, positionOffset);
                    View selectedTitle = mTabStrip.getChildAt(position);
                    int extraOffset = (selectedTitle != null)
                        ? (int) (positionOffset * selectedTitle.getWidth())
                        : 0;
                    scrollToTab(position, extraOffset, true);
                    // Records the dragged position so a later animation starts from here instead
                    // of jumping back.
                    mCurrentIndicatorPosition = position;
                    mCurrentIndicatorOffset = positionOffset;
                }
            } else {
                mTabStrip.onViewPagerPageChanged(position, positionOffset);

                View selectedTitle = mTabStrip.getChildAt(position);
                int extraOffset = (selectedTitle != null)
                    ? (int) (positionOffset * selectedTitle.getWidth())
                    : 0;

                scrollToTab(position, extraOffset);
            }

            if (mViewPagerPage2ChangeListener != null) {
                mViewPagerPage2ChangeListener.onPageScrolled(position, positionOffset,
                    positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            mScrollState = state;

            if (mViewPagerPage2ChangeListener != null) {
                mViewPagerPage2ChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // In animated mode, every selection, including one made during a drag, starts an
            // animation toward the new page at offset 0.
            if (canViewPager2SmoothScroll) {
                // 平滑移动指示器到选中位置
                smoothScrollIndicatorToPosition(position, 0f);
            } else {
                if (mScrollState == ViewPager2.SCROLL_STATE_IDLE) {
                    mTabStrip.onViewPagerPageChanged(position, 0f);
                    scrollToTab(position, 0);
                }
            }
            
            if (mViewPagerPage2ChangeListener != null) {
                mViewPagerPage2ChangeListener.onPageSelected(position);
            }
        }
    }

    public class TabClickListener implements OnClickListener {

        private TabClickListener() {}

        @Override
        public void onClick(View v) {
            // Matches by identity against the strip's children, so only direct children with this
            // listener are found; the index is also the page number.
            for (int i = 0; i < mTabStrip.getChildCount(); i ++) {
                if (v == mTabStrip.getChildAt(i)) {
                    if (mViewPager != null) {
                        mViewPager.setCurrentItem(i, false);
                    }
                    if (mViewPager2 != null) {
                        if (canViewPager2SmoothScroll) {
                            // 对于平滑滚动，使用带页面动画的切换
                            PageAnimationType type = PageAnimationType.SLIDE;
                            // Switches pages with the same duration as the indicator animation, so
                            // the page switch and the indicator run for the same time.
                            ViewPager2HelperKt.setCurrentItemWithPageAnimation(mViewPager2, i,
                                mIndicatorAnimationDuration, type, type, new DecelerateInterpolator(), true);
                        } else {
                            mViewPager2.setCurrentItem(i, false);
                        }
                    }
                    // Scrolls the tab row right away, because the pager's own callbacks may only
                    // follow later.
                    scrollToTab(i, 0, true);
                    if (tabClickCallback != null) {
                        tabClickCallback.onTabClick(i);
                    }
                    return;
                }
            }
        }
    }

}
