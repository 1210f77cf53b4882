/*
 * Shows a swipeable row of images in a LoopViewPager, with an indicator view laid over its bottom
 * edge. setData turns data items into image views, reusing the previous list's views by position.
 * It wraps them in a BannerAdapter and hands that to setAdapter, which also resets the indicator.
 * Page selections are forwarded to the indicator and to the switch listener. Auto-scroll runs on a
 * HandlerTimer that initTimer rebuilds on attach, setAutoScroll and setScrollInterval; touches and
 * visibility changes pause or restart it. Placeholder, scale type and corner-radius setters affect
 * only views created later, so call them before setData.
 */
package com.taobao.selvodor.view.banner;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.alibaba.wireless.security.aopsdk.replace.android.util.DisplayMetrics;
import com.briretec.client.uicore.R;
import com.taobao.selvodor.view.widget.JKUrlImageView;
import com.taobao.phenix.request.SchemeInfo;
import com.taobao.uikit.component.LoopViewPager;
import com.taobao.uikit.utils.HandlerTimer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Image banner
 */

public class Banner extends FrameLayout implements View.OnClickListener {

    private static final String TAG = Banner.class.getSimpleName();
    /**
     * Used both as the starting interval and as the fallback when the uik_autoScrollInterval
     * attribute is absent.
     */
    private static final int DEFAULT_CYCLE_INTERVAL_MILLS = 3000;
    private int mScrollInterval = DEFAULT_CYCLE_INTERVAL_MILLS;
    private boolean mAutoScroll = false;
    private HandlerTimer mTimer;
    private OnBannerClickListener mBannerClick;
    private OnBannerSwitch onBannerSwitch;
    /**
     * Passed to the pager's setRatio in initView and setRatio; the uik_ratio attribute overrides
     * it, using this value as its default.
     */
    private float mRatio = 0.48f;
    protected IIndicator mIndicator;
    protected LoopViewPager mViewPager;
    /**
     * Applied only when getImageView creates a new view, unlike mRadius, which setData reapplies
     * to every view on each call and which also forces CENTER_CROP.
     */
    private float cornerRadius;
    private int mPlaceHoldResId = 0;
    private ImageView.ScaleType mScaleType;
    private boolean mIsHeightQualityMode = false;
    private float mRadius = 0;
    /**
     * Holds the views behind the current adapter; setData swaps in a new list and uses the old one
     * as a pool to reuse by position.
     */
    protected List<JKUrlImageView> imageViews;

    /**
     * Pausing on ACTION_DOWN keeps the timer from switching pages while a finger is on the banner;
     * up, cancel and outside restart it. Other actions such as ACTION_MOVE leave the timer alone.
     * When auto-scroll is off, mTimer is null and nothing happens.
     */
    private void doTimerEvent(MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            if (null != mTimer) {
                mTimer.pause();
            }
        } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL || motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE || motionEvent.getAction() == MotionEvent.ACTION_UP) {
            if (null != mTimer) {
                mTimer.restart();
            }
        }
    }

    public Banner(Context context) {
        super(context);
        init(context, null, 0);
    }

    /**
     * A view is reused when the old list has one at this index; otherwise a new one is built with
     * the current corner radius, placeholder/error image and scale type. For example, 3 old views
     * and 5 usable items give reuse for indices 0–2 and new views for 3–4.
     */
    private JKUrlImageView getImageView(List<JKUrlImageView> imageViewList, int index) {
        JKUrlImageView imageView = null;
        if (null != imageViewList && imageViewList.size() > index) {
            imageView = imageViewList.get(index);
        } else {
            imageView = new JKUrlImageView(getContext());
            if (cornerRadius != 0.0f){
                imageView.setRoundCornerViewFeature(cornerRadius);
            }

            if (mPlaceHoldResId != 0) {
                imageView.setPlaceHoldImageResId(mPlaceHoldResId);
                imageView.setErrorImageResId(mPlaceHoldResId);
            }
            if (mScaleType != null) {
                imageView.setScaleType(mScaleType);
            }
        }

        // A View may have only one parent, and the adapter later adds this view to the pager's
        // container, so it is detached from any previous parent first.
        if (null != imageView.getParent() && imageView.getParent() instanceof ViewGroup) {
            ((ViewGroup) imageView.getParent()).removeView(imageView);
        }
        return imageView;
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public Banner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        initAttr(context, attrs, defStyleAttr);
        initView();
    }

    private void initAttr(Context context, AttributeSet attrs, int defStyleAttr) {
        // Called with null attrs from the one-argument constructor; every value then falls back to
        // its default.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AHBanner, defStyleAttr, 0);
        if (typedArray != null) {
            mScrollInterval = typedArray.getInt(R.styleable.AHBanner_uik_autoScrollInterval, DEFAULT_CYCLE_INTERVAL_MILLS);
            mAutoScroll = typedArray.getBoolean(R.styleable.AHBanner_uik_autoScroll, false);
            mRatio = typedArray.getFloat(R.styleable.AHBanner_uik_ratio, mRatio);
            typedArray.recycle();
        }
    }

    /**
     * Uses reflection to replace the pager's private mScroller with a SmoothScroller built on the
     * pager's static sInterpolator, which is read with get(null) because it is static. If either
     * field is missing, the exception is printed and the pager keeps its own scroller.
     */
    private void initScroller(LoopViewPager loopViewPager) {
        try {
            Field mField = LoopViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);
            Field interpolatorField = LoopViewPager.class.getDeclaredField("sInterpolator");
            interpolatorField.setAccessible(true);

            SmoothScroller scroller = new SmoothScroller(getContext(),
                    (Interpolator) interpolatorField.get(null));
            scroller.setScrollDurationFactor(2.0f);
            mField.set(loopViewPager, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * set whether enable autoScroll
     *
     * @param autoScroll
     */
    public void setAutoScroll(boolean autoScroll) {
        // Rebuilds the timer right away, so turning this off stops any running timer and turning
        // it on starts a new one.
        mAutoScroll = autoScroll;
        initTimer();
    }

    /**
     * Init timer
     */
    private void initTimer() {
        // The old timer is stopped before a new one is made, so a rebuild never leaves two timers
        // switching pages.
        if (mTimer != null) {
            mTimer.stop();
            mTimer = null;
        }
        if (mAutoScroll) {
            mTimer = new HandlerTimer(mScrollInterval,
                    new Runnable() {
                        @Override
                        public void run() {
                            if (mViewPager != null && mViewPager.getAdapter() != null) {
                                int count = mViewPager.getAdapter().getCount();
                                if (count > 1) {
                                    // Wraps to the start: with 4 pages and the current item 3,
                                    // nextIndex is (3 + 1) % 4 = 0.
                                    int nextIndex = (mViewPager.getCurrentItem() + 1) % count;
                                    try {
                                        // On a wrap with more than two pages, the code does not
                                        // call setCurrentItem(0). It instead fakes a leftward drag
                                        // of 60% of the screen width. With exactly two pages the
                                        // wrap goes through setCurrentItem.
                                        if(nextIndex == 0 && count > 2){
                                            //向前回弹动画
                                            mViewPager.beginFakeDrag();
                                            mViewPager.fakeDragBy(-1 * ((DisplayMetrics.getwidthPixels(getResources().getDisplayMetrics()) * 0.6f)));
                                            mViewPager.endFakeDrag();
                                        } else {
                                            mViewPager.setCurrentItem(nextIndex,true);
                                        }
                                    } catch (Exception e){

                                    }
                                }
                            }
                        }
                    });
            mTimer.start();
        }
    }

    /**
     * The indicator is added after the pager, so the FrameLayout draws it on top of the images.
     */
    private void initView() {
        mViewPager = new LoopViewPager(getContext());
        mViewPager.setRatio(mRatio);
        mViewPager.setFadingEdgeLength(0);
        mViewPager.setTag("viewpager");
        initScroller(mViewPager);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        addView(mViewPager, params);
        mViewPager.setOnPageChangeListener(new LoopViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Both the indicator and the listener receive the same position that the pager
            // reports.
            @Override
            public void onPageSelected(int position) {
                if (mIndicator != null) {
                    mIndicator.setIndex(position);
                }
                if (onBannerSwitch != null) {
                    onBannerSwitch.onBannerSwitch(position);
                }
            }
        });
        setIndicator(new CircleIndicatorView(getContext()));
    }

    public interface IBannerData {
        String getImageUrl();
    }

    /**
     * Pages are exactly the views in the given list, and each page's key object is the view
     * itself.
     */
    public class BannerAdapter extends PagerAdapter {

        private List<JKUrlImageView> viewList;

        public BannerAdapter(List<JKUrlImageView> viewList) {
            this.viewList = viewList;
        }

        @Override
        public int getCount() {
            return viewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Identity comparison works because instantiateItem returns the view itself as the
            // key.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = viewList.get(position);
            if (null != view.getParent() && view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            // Each page view is detached from any earlier parent first, since addView rejects a
            // child that already has a parent.
            container.addView(view, 0);
            return view;
        }

        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = null;
            // A position outside the list removes nothing, rather than throwing.
            if (position < viewList.size()) {
                view = viewList.get(position);
            }
            if (view != null) {
                container.removeView(view);
            }
        }

    }

    public void setPlaceHoldResId(int placeHoldResId) {
        this.mPlaceHoldResId = placeHoldResId;
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        this.mScaleType = scaleType;
    }

    public void setRatio(float ratio) {
        this.mRatio = ratio;
        mViewPager.setRatio(mRatio);
    }

    public void setRoundCornerViewFeature(float radius) {
        this.cornerRadius = radius;
    }

    public void setHeightQualityMode(boolean heightQualityMode) {
        this.mIsHeightQualityMode = heightQualityMode;
    }

    public void setRadius(float radius) {
        this.mRadius = radius;
    }

    public void setScrollInterval(int millis) {
        // Zero or negative values are ignored, leaving both the interval and the running timer
        // unchanged.
        if (millis <= 0) {
            return;
        }
        mScrollInterval = millis;
        // The timer is rebuilt so the new interval takes effect immediately when auto-scroll is
        // on.
        initTimer();
    }

    public void setBannerClick(OnBannerClickListener onBannerClick) {
        this.mBannerClick = onBannerClick;
    }

    public void setBannerSwitchListener(OnBannerSwitch onBannerSwitch) {
        this.onBannerSwitch = onBannerSwitch;
    }

    public void setIndicator(IIndicator indicator) {
        this.setIndicator(indicator, null);
    }

    /**
     * The previous indicator's view is removed first; passing null leaves the banner with no
     * indicator. Default params center it at the bottom with a 6dp margin, e.g. 18px at density 3.
     */
    public void setIndicator(IIndicator indicator, FrameLayout.LayoutParams params) {
        if (mIndicator != null) {
            removeView(mIndicator.getView());
        }
        mIndicator = indicator;
        if (null == indicator) {
            return;
        }
        if (null == params) {
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            float density = getResources().getDisplayMetrics().density;
            params.bottomMargin = (int) (6 * density);
        }
        addView(mIndicator.getView(), params);
    }

    /**
     * The old list is kept in tmpList so getImageView can reuse its views, while imageViews is
     * replaced by a fresh list. The fresh list becomes the new adapter's data.
     */
    public void setData(List<? extends IBannerData> data) {
        List<JKUrlImageView> tmpList = imageViews;
        imageViews = new ArrayList<JKUrlImageView>();
        // A single placeholder page appears only when data is empty and a placeholder id is set;
        // with no id, empty data yields an adapter with zero pages.
        if (mPlaceHoldResId != 0 && (data == null || data.size() == 0)) {
            JKUrlImageView imageView = getImageView(tmpList, 0);
            imageView.setImageUrl(SchemeInfo.wrapRes(mPlaceHoldResId));
            // Clearing the tag and click listener makes the placeholder unclickable, and forces
            // the next setData to load the URL into this view.
            imageView.setTag(null);
            imageView.setOnClickListener(null);
            if (mRadius > 0) {
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                try {
                    imageView.setRoundCornerViewFeature(mRadius);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            imageViews.add(imageView);
        } else {
            int viewIndex = 0;
            for (int i = 0; data != null && i < data.size(); i++) {
                IBannerData bannerData = data.get(i);
                // Items with empty URLs are skipped, and viewIndex counts only kept items so reuse
                // stays dense. For example, data [a, "", b] uses pool views 0 and 1.
                if (!TextUtils.isEmpty(bannerData.getImageUrl())) {
                    JKUrlImageView imageView = getImageView(tmpList, viewIndex++);
                    Object tag = imageView.getTag();
                    // The tag holds the item this view last showed; a reused view already showing
                    // the same URL is not reloaded.
                    if (tag == null || !IBannerData.class.isInstance(tag) || !bannerData.getImageUrl().equals(((IBannerData) tag).getImageUrl())) {
                        // In high-quality mode the URL goes to setRawImageUrl; otherwise it goes
                        // to setImageUrl.
                        if (mIsHeightQualityMode) {
                            imageView.setRawImageUrl(bannerData.getImageUrl());
                        } else {
                            imageView.setImageUrl(bannerData.getImageUrl());
                        }

                    }
                    if (mRadius > 0) {
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        try {
                            imageView.setRoundCornerViewFeature(mRadius);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The tag is set after the comparison, so the next setData compares against
                    // this item, and onClick reads it back.
                    imageView.setTag(bannerData);
                    imageView.setOnClickListener(this);
                    imageViews.add(imageView);
                }
            }
        }


        BannerAdapter adapter = new BannerAdapter(imageViews);
        setAdapter(adapter);
    }

    public void setAdapter(PagerAdapter adapter) {
        mViewPager.setAdapter(adapter);
        // The indicator is reset to the adapter's page count at index 0. CircleIndicatorView
        // raises a count of 0 to 1.
        if (mIndicator != null) {
            mIndicator.setTotal(adapter.getCount());
            mIndicator.setIndex(0);
        }
    }

    public void destory() {
        // Only the timer is released; the next attach calls initTimer, which creates a new one
        // when auto-scroll is on.
        if (mTimer != null) {
            mTimer.stop();
            mTimer = null;
        }
    }

    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // The timer is handled before dispatch to children, so it pauses even when a child
        // consumes the touch.
        doTimerEvent(motionEvent);
        return super.dispatchTouchEvent(motionEvent);
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (null != mTimer) {
            // isShown also requires every ancestor to be visible, so hiding a parent pauses the
            // timer too.
            if (isShown()) {
                mTimer.restart();
            } else {
                mTimer.pause();
            }
        }
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility != View.VISIBLE) {
            if (null != mTimer) {
                mTimer.pause();
            }
        } else {
            // Returning to a visible window restarts the timer only if the banner itself is still
            // shown.
            if (null != mTimer && isShown()) {
                mTimer.restart();
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Rebuilds the timer, since onDetachedFromWindow drops it.
        initTimer();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The reference is cleared after pausing, so a later attach builds a new timer instead of
        // resuming this one.
        if (mTimer != null) {
            mTimer.pause();
            mTimer = null;
        }
    }

    @Override
    public void onClick(View view) {
        if (null != mBannerClick) {
            // Only views from the data branch of setData have this listener, and their tag holds
            // the IBannerData item.
            mBannerClick.onBannerClick((IBannerData) view.getTag());
        }
    }

    public interface OnBannerClickListener {
        public void onBannerClick(IBannerData data);
    }

    public interface OnBannerSwitch {
        public void onBannerSwitch(int index);
    }
}
