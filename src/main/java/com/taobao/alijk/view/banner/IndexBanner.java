/*
 * Shows a horizontally swiping, auto-advancing image banner with a page indicator. Data enters
 * through setData or initBanner, which fill mItems and mOriginItems and then call bindData.
 * bindData builds one image view per item, repeats short lists, and installs a cyclic adapter
 * whose huge page count lets the pager keep moving right while positions wrap modulo the view
 * count. A runnable that reposts itself advances one page every three seconds. Touches, window
 * attach and detach, and the host's onResume and onStop start and stop it. Clicks go to an
 * OnBannerClickListener with the tapped Banner.
 */
package com.taobao.alijk.view.banner;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.wireless.security.aopsdk.replace.android.graphics.Point;
import com.taobao.alijk.model.Banner;
import com.taobao.alijk.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * banner组件，包括ViewPage和指示器，可定制指示器和默认img背景
 */
public class IndexBanner extends FrameLayout {

    private static final String TAG = "IndexBanner";
    private SmoothViewPager mViewPager;

    private CirclePageIndicator mIndicator;

    /**
     * Display list; bindData may append repeats to it, so it can be longer than what the caller
     * passed.
     */
    private List<Banner> mItems = new ArrayList<Banner>();
    /**
     * Caller's list without repeats, kept only so isSameBanner can detect an unchanged setData
     * call.
     */
    private List<Banner> mOriginItems = new ArrayList<Banner>();
    /**
     * One view per entry of mItems, rebuilt on every bindData; adapter positions map into it
     * modulo its size.
     */
    private final List<ImageView> mViews = new ArrayList<ImageView>();
    /**
     * Height-to-width ratio used both for the pager's layout height and for each image view.
     */
    private float ratio = 0.32f;
    private ImageView.ScaleType mScaleType = ImageView.ScaleType.FIT_XY;
    private int mDefaultResource = R.drawable.selvodor_index_banner;
    private int mDefaultLoadResource = R.drawable.selvodor_default_no_bg;
    /**
     * Milliseconds between automatic page advances, and also the delay before the first advance
     * after a start.
     */
    private static final long CYCLE_INTERVAL_MILLS = 3000;
    private boolean autoScroll = true;

    /**
     * The given view is disabled while a finger is on the banner and re-enabled on up, cancel or
     * outside.
     */
    public void ignoreViewEvent(View view) {
        mRelatedView = view;
    }

    private View mRelatedView;

    public IndexBanner(Context context) throws Throwable {
        super(context);
        init(context, null);

    }

    public IndexBanner(Context context, AttributeSet attrs) throws Throwable  {
        super(context, attrs);
        init(context, attrs);

    }

    public IndexBanner(Context context, AttributeSet attrs, int defStyle) throws Throwable  {
        super(context, attrs, defStyle);
        init(context, attrs);
    }
    /**
     * Pixels subtracted from the screen-size width when sizing the pager; read from
     * banner_width_offset, default 0.
     */
    int widthOffset = 0;
    /**
     * Inflation must come first so findViewById can find the pager and indicator. widthOffset must
     * be read before calcBannerSize uses it.
     */
    private void init(Context context, AttributeSet attr) throws Throwable  {
        LayoutInflater.from(getContext()).inflate(R.layout.ddt_banner_view, this, true);
        mViewPager = (SmoothViewPager) findViewById(R.id.vp_photos);
        mIndicator = (CirclePageIndicator) findViewById(R.id.pi_indicator);

        mViewPager.setScrollDurationFactor(1.0);

        if (attr != null) {
            TypedArray a = context.obtainStyledAttributes(attr, R.styleable.IndexBanner);
            if (a != null) {
                widthOffset = a.getDimensionPixelSize(R.styleable.IndexBanner_banner_width_offset, 0);
                a.recycle();
            }
        }
        calcBannerSize();

        // 触摸时暂停轮播并禁用关联的View，手指抬起或取消后恢复
        mViewPager.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The related view is disabled on every event. ACTION_UP, CANCEL and OUTSIDE
                // enable it again and restart the timer.
                if (mRelatedView != null) {
                    mRelatedView.setEnabled(false);
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        stopCycleTimer();
                        break;
                    case MotionEvent.ACTION_UP:
                        if (mRelatedView != null) {
                            mRelatedView.setEnabled(true);
                        }
                        startCycleTimer();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                        if (mRelatedView != null) {
                            mRelatedView.setEnabled(true);
                        }
                        startCycleTimer();
                        break;
                }
                // Returning true stops any further dispatch, so the pager's own onTouchEvent is
                // called here to keep swiping working.
                v.onTouchEvent(event);
                return true;
            }
        });

    }

    /**
     * Width is the value from ScreenUtil.getScreenSize minus widthOffset, and height is width
     * times ratio. For example, 1080 with offset 0 gives 1080 by (int)(1080*0.32)=345. Nothing
     * changes if the pager has no layout params yet.
     */
    private void calcBannerSize() throws Throwable  {
        ViewGroup.LayoutParams params = mViewPager.getLayoutParams();
        if (params != null) {
            params.width = Point.getx(ScreenUtil.getScreenSize()) - widthOffset;
            params.height = (int) (params.width * ratio);
            mViewPager.setLayoutParams(params);
        }
    }

    /**
     * Shows only the placeholder banner, then binds it.
     */
    public void initBanner() {
        showDefaultData();
        bindData();
    }

    public void setPaddingRadius(int radius) {
        mIndicator.setPaddingRadius(radius);
    }

    public CirclePageIndicator getIndicator() {
        return mIndicator;
    }

    public void setPageColor(int pageColor) {
        mIndicator.setPageColor(pageColor);
    }

    public void setFillColor(int fillColor) {
        mIndicator.setFillColor(fillColor);
    }

    public void setDefaultResource(int resource) {
        mDefaultResource = resource;
    }

    public void setDefaultLoadResource(int resource) {
        mDefaultLoadResource = resource;
    }

    /**
     * A single Banner carrying mDefaultResource, so bindData shows a local image instead of
     * loading a URL. Both lists are reset so a later setData with real items is not treated as the
     * same data.
     */
    private void showDefaultData() {
        Banner banner = new Banner();
        banner.setmResource(mDefaultResource);
        banner.setTitle("defaultBanner");
        mItems.clear();
        mItems.add(banner);
        mOriginItems.clear();
        mOriginItems.add(banner);
    }

    /**
     * 停止轮播
     */
    public void stopCycleTimer() {
        // Cancels any pending advance; safe to call when none is posted.
        removeCallbacks(mRefresh);
    }

    /**
     * 延时启动自动轮播
     */
    public void startCycleTimer() {
        // Removing first keeps at most one pending copy of mRefresh, so repeated starts do not
        // speed up the cycle.
        removeCallbacks(mRefresh);
        postDelayed(mRefresh, CYCLE_INTERVAL_MILLS);
    }

    /**
     * Skips rebinding when the same Banner instances arrive in the same order. An empty list falls
     * back to the placeholder banner.
     */
    public void setData(List<Banner> items) {
        if(isSameBanner(items)){
            return;
        }

        if(items.size() > 0) {
            mItems.clear();
            mItems.addAll(items);
            mOriginItems.clear();
            mOriginItems.addAll(items);
        }else{
            showDefaultData();
        }

        bindData();
    }

    /**
     * Compares by reference, position by position. Equal but distinct Banner objects count as
     * different.
     */
    private boolean isSameBanner(List<Banner> items){
        if(items.size() != mOriginItems.size()){
            return false;
        }
        int index = 0;
        for(Banner item : items){
            if(mOriginItems.get(index) != item){
                return false;
            }
            index++;
        }
        return true;

    }

    /**
     * Moves to the next adapter position with smooth scrolling. It reposts itself even when
     * autoScroll is off or the adapter is empty, so it keeps ticking until stopCycleTimer removes
     * it.
     */
    private Runnable mRefresh = new Runnable() {
        public void run() {
            if (mViewPager != null && autoScroll) {
                int index = mViewPager.getCurrentItem();
                if (mViewPager.getAdapter() != null && mViewPager.getAdapter().getCount() != 0) {
                    mViewPager.setCurrentItem(index + 1, true);
                }
            }
            postDelayed(this, CYCLE_INTERVAL_MILLS);
        }
    };

    /**
     * Rebuilds all image views and a new adapter from mItems, then restarts the timer. With an
     * empty list it only clears mViews and leaves the old adapter in place.
     */
    public void bindData() {

        mViews.clear();
        int size = mItems.size();
        if (size == 0) {
            return;
        }
        // Lists of 2 or 3 are repeated until there are more than 3 entries: 2 becomes 4, and 3
        // becomes 6. This way the current page and its neighbours on each side map to different
        // ImageView instances, since a view can sit in only one page slot.
        if(size > 1 && size <= 3){
            while(mItems.size() <= 3){
                for(int i = 0; i < size; i++){
                    mItems.add(mItems.get(i));
                }
            }
        }
        for (int i = 0; i < mItems.size(); i++) {
            final Banner banner = mItems.get(i);
            // Repeated entries are the same Banner object, so each ends with the index of its last
            // occurrence. For example, with [A,B,A,B], A gets 2.
            banner.setIndex(i);
            ClickMaskRatioImageView VGImageView = new ClickMaskRatioImageView(getContext());
            VGImageView.setAspectRatio(ratio);
            VGImageView.setScaleType(mScaleType);
            // A positive resource id shows a local drawable. Otherwise the image loads from
            // getImageLink, with mDefaultLoadResource as the placeholder, error and load-fail
            // image.
            if (banner.getmResource() > 0) {
                VGImageView.setImageResource(banner.getmResource());
            } else {
                VGImageView.setImageUrl(banner.getImageLink());
                VGImageView.setLoadFailImageResource(mDefaultLoadResource);
                VGImageView.setPlaceHoldImageResId(mDefaultLoadResource);
                VGImageView.setErrorImageResId(mDefaultLoadResource);
            }
            VGImageView.setBackgroundResource(R.color.global_background);
            // The position passed is the slot in the repeated list, not the caller's index.
            VGImageView.setOnClickListener(new BannerClickListener(banner, i));
            mViews.add(VGImageView);
        }

        // The adapter gets the count before repetition, while its view count comes from mViews.
        mViewPager.setAdapter(new CycleViewPagerAdapter(size));
        mIndicator.setViewPager(mViewPager);
        // One item means nothing to page through, so the indicator is hidden but keeps its space.
        if (mItems.size() <= 1) {
            mIndicator.setVisibility(View.INVISIBLE);
        } else {
            mIndicator.setVisibility(View.VISIBLE);
        }
        startCycleTimer();
    }

    private OnBannerClickListener mListener;

    public void setOnBannerClickListener(OnBannerClickListener listener) {
        mListener = listener;
    }

    /**
     * Maps a virtual page position to a view by position % mViews.size(). getInstanceCount gives
     * the caller's item count, and getActualCount gives the count after repetition.
     */
    class CycleViewPagerAdapter extends PagerAdapter implements CycleIconPagerAdapter {
        int size;

        public CycleViewPagerAdapter(int size) {
            super();
            this.size = size;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            int realCount = getActualCount();
            int position2 = 0;
            if (realCount != 0) {
                position2 = position % realCount;
            }

            ViewPager pager = ((ViewPager) container);

            View view = mViews.get(position2);
            // The view may still sit in the pager from an earlier slot, and adding a view that has
            // a parent would throw, so it is detached first.
            if (view.getParent() != null && view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            pager.addView(view, 0);
            return view;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {

            int realCount = getActualCount();
            int position2 = 0;
            if (realCount != 0) {
                position2 = position % realCount;
            }
            View view = null;
            // Guards against mViews having shrunk since this page was created.
            if (position2 < mViews.size()) {
                view = mViews.get(position2);
            }
            if (view != null) {
                ((ViewPager) container).removeView(view);
            }
        }

        @Override
        public int getCount() {
            // A single item gives one fixed page. Otherwise 1000000 pages let the auto-advance
            // step index + 1 run for a long time without reaching an end.
            if (size == 1) {
                return 1;
            } else {
                return 1000000;
            }
        }

        @Override
        public int getInstanceCount() {
            return size;
        }

        @Override
        public int getActualCount() {
            return mViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        @Override
        public Parcelable saveState() {
            // No pager state is saved, so page position is not restored across recreation.
            return null;
        }
    }

    class BannerClickListener implements OnClickListener {
        Banner item;
        int position;

        public BannerClickListener(Banner item, int position) {
            this.item = item;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The tag carries the repeated-list position so the listener can read which slot was
            // tapped.
            v.setTag(position);
            if (mListener != null) {
                mListener.onBannerClick(v, item);
            }
        }

    }

    public interface OnBannerClickListener {
        /**
         * The returned boolean is not used by this class.
         */
        public boolean onBannerClick(View view, Banner item);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Auto-scroll resumes whenever the banner is attached to a window.
        startCycleTimer();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the posted runnable so it does not keep firing after the view leaves the window.
        stopCycleTimer();
    }

    /**
     * For the host to call from its own lifecycle, since the view gets no activity callbacks
     * itself.
     */
    public void onResume() {
        startCycleTimer();
    }

    public void onStop() {
        stopCycleTimer();
    }

    /**
     * Clears and drops the display list and stops the timer. The view is not meant to be bound
     * again after this.
     */
    public void onDestroy() {
        if (mItems != null) {
            mItems.clear();
            mItems = null;
        }
        stopCycleTimer();

    }

    public float getRatio() {
        return ratio;
    }

    /**
     * Resizes the pager at once. Existing image views keep their old ratio until the next bindData
     * creates new ones.
     */
    public void setRatio(float ratio) throws Throwable  {
        this.ratio = ratio;
        calcBannerSize();
    }

    /**
     * Uses the pager's layout width when it has params, otherwise the screen-size width. The
     * result is that width times the ratio, e.g. 1080 * 0.32 gives 345.
     */
    public int getViewHeight() throws Throwable  {
        int defaultw = Point.getx(ScreenUtil.getScreenSize());
        ViewGroup.LayoutParams params = mViewPager.getLayoutParams();
        defaultw = (params != null) ? params.width : defaultw;
        return (int) (defaultw * getRatio());
    }

    public ImageView.ScaleType getmScaleType() {
        return mScaleType;
    }

    /**
     * Applies only to image views created by a later bindData.
     */
    public void setmScaleType(ImageView.ScaleType mScaleType) {
        this.mScaleType = mScaleType;
    }


    public boolean isEmpty() {
        return mItems.isEmpty();

    }

    /**
     * When false, the timer still runs but no longer changes the page.
     */
    public void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
    }

}
