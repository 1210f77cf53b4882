/*
 * Shows a slideshow of image URLs that flips with a fade and scale animation. setData reduces JSON
 * objects to their "imageUrl" strings and feeds them to the inner adapter. startAnimation posts
 * this view as a Runnable after the first delay, and run() installs fresh in and out animators and
 * starts flipping at the interval set by setAnimationDurationAndAutoStayInterval. Pause, detach
 * and loss of visibility stop the flipping, while resume and becoming visible schedule it again.
 * needAutoStart is shared by these paths, and it turns both start and stop into no-ops when no
 * image is present.
 */
package com.briretec.ahdxcontainer.view;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterViewFlipper;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.selvodor.view.widget.JKUrlImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AhSliderFadeLayout extends AdapterViewFlipper implements LifecycleObserver, Runnable {
    /**
     * 默认页面显示停留时长
     */
    public static final long STAY_INTERVAL = 3000;
    /**
     * Used only to schedule and cancel this view's own run() callback.
     */
    public Handler mMainHandler;
    private AhSliderFadeLayoutAdapter mAdapter;
    private float animationScale;
    /**
     * True before any data arrives, so a start can be scheduled for an empty adapter;
     * _setAdapterData sets it to whether any URL remains.
     */
    private boolean needAutoStart = true;
    private long animationDuration;
    private Lifecycle lifecycle;
    private OnViewLifecycleListener onViewLifecycleListener;
    /**
     * 首次停留时间
     */
    private long firstDelayInterval;
    private OnPageChangeListener onPageChangeListener;

    public AhSliderFadeLayout(@NonNull Context context) {
        this(context, null);
    }

    public AhSliderFadeLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("NewApi")
    public AhSliderFadeLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Fully transparent background.
        setBackgroundColor(0x00000000);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mAdapter = new AhSliderFadeLayoutAdapter(getContext(), new OnPageChangeListener() {
            @Override
            public void onPageSelected(int pageIndex) {
                if (onPageChangeListener != null) {
                    onPageChangeListener.onPageSelected(pageIndex);
                }
            }
        });
        setAdapter(mAdapter);
        // Stops the first shown page from playing the in animation.
        setAnimateFirstView(false);
        // getHandler() can return null while the view is not attached, and then a main-looper
        // handler is created instead.
        mMainHandler = getHandler();
        if (mMainHandler == null) {
           mMainHandler = new Handler(Looper.getMainLooper());
        }


        // The lifecycle is found only when the context itself is a LifecycleOwner; otherwise pause
        // and resume events never reach this view.
        if (getContext() instanceof LifecycleOwner) {
            lifecycle = ((LifecycleOwner) getContext()).getLifecycle();
        }
    }

    public void setOnViewLifecycleListener(OnViewLifecycleListener onViewLifecycleListener) {
        this.onViewLifecycleListener = onViewLifecycleListener;
    }

    /**
     * Keeps only non-null entries with a non-empty "imageUrl". If none remain, needAutoStart is
     * false and startAnimation() and stopAnimation() do nothing. Images that come after none, while
     * the slider is shown and resumed, start it here, as no resume or visibility change will.
     */
    private void _setAdapterData(List<JSONObject> optJSONList) {

        ArrayList<String> tmpData = new ArrayList<>();
        for (int i = 0; i < optJSONList.size(); i++) {
            JSONObject tmpObject = optJSONList.get(i);
            if (tmpObject != null) {
                if (!TextUtils.isEmpty(tmpObject.getString("imageUrl"))) {
                    tmpData.add(tmpObject.getString("imageUrl"));
                }
            }
        }
        if (null != mAdapter) {
            mAdapter.setData(tmpData);
        }

        // start is true only on a change from no images to some images, so new data for a slider
        // that is already running does not schedule another start.
        boolean start = !needAutoStart && !tmpData.isEmpty();
        needAutoStart = !tmpData.isEmpty();
        if (start && isShown() && (lifecycle == null || lifecycle.getCurrentState().isAtLeast(Lifecycle.State.RESUMED))) {
            startAnimation();
        }
    }

    /**
     * Builds the in animator (show) or the out animator using half the given duration. With
     * duration 600 and scale 0.9, the in animator goes from scale 0.9 to 1 and alpha 0 to 1 over
     * 300 ms, and the out animator goes from scale 1 to 0.9 and alpha 1 to 0.
     */
    private ObjectAnimator getAnimator(boolean show, long duration, float scale) {
        float fromX = 1;
        float fromY = 1;
        float endX = 1;
        float endY = 1;
        long du = duration / 2;
        if (show) {
            fromX = scale;
            fromY = scale;
        } else {
            endX = scale;
            endY = scale;

        }

        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", fromX, endX);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", fromY, endY);
        PropertyValuesHolder pvhA = PropertyValuesHolder
                .ofFloat("alpha", show ? 0 : 1, show ? 1 : 0);
        ObjectAnimator animator = new ObjectAnimator();
        animator.setValues(pvhX, pvhY, pvhA);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(du);

        return animator;
    }

    private void startAnimation() {
        // Returns early when no image is present.
        if (!needAutoStart) {
            return;
        }
        // Stopping any current flipping means each start waits the full first delay again.
        if (isFlipping()) {
            stopFlipping();
        }
        if (mMainHandler != null) {
            // Removing the pending callback first keeps repeated starts from queuing more than one
            // run().
            mMainHandler.removeCallbacks(this);
            mMainHandler.postDelayed(this, firstDelayInterval);
        }
    }

    private void stopAnimation() {
        if (!needAutoStart) {
            return;
        }
        if (mMainHandler != null) {
            mMainHandler.removeCallbacks(this);
        }
        // Clearing auto start keeps AdapterViewFlipper from starting to flip by itself on the next
        // attach.
        setAutoStart(false);
        stopFlipping();
    }

    /**
     * 设置 动画化时间和停留时间
     *
     * @param animScale        缩放比例
     * @param duration         动画播放时间
     * @param interval         滚动一页内容时间
     * @param firstDelayInterval 首次延长
     */
    public void setAnimationDurationAndAutoStayInterval(float animScale, long duration, final long interval, long firstDelayInterval) {
        // Negative durations are clamped to 0. The flip interval covers both the animation and the
        // stay: duration 600 with interval 0 gives 600 + 3000 = 3600 ms, and the sum is cast to
        // int.
        if (duration < 0) {
            duration = 0;
        }
        setFlipInterval((int) (duration + (interval <= 0 ? STAY_INTERVAL : interval)));
        this.firstDelayInterval = firstDelayInterval;
        this.animationScale = animScale;
        this.animationDuration = duration;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (onViewLifecycleListener != null) {
            onViewLifecycleListener.onAttachedToWindow();
        }

        // The lifecycle observer is registered only while the view is attached.
        if (lifecycle != null) {
            lifecycle.addObserver(this);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // The finally block runs the listener, the callback removal, the observer removal and the
        // stop even if super throws.
        try {
            super.onDetachedFromWindow();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (onViewLifecycleListener != null) {
                onViewLifecycleListener.onDetachedFromWindow();
            }
            if (mMainHandler != null) {
                mMainHandler.removeCallbacks(this);
            }
            if (lifecycle != null) {
                lifecycle.removeObserver(this);
            }
            stopAnimation();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        stopAnimation();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        startAnimation();
    }

    /**
     * Any visibility other than VISIBLE stops the flipping, and VISIBLE schedules a start.
     */
    @Override
    public void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE) {
            startAnimation();
        } else {
            stopAnimation();
        }
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }

    @UiThread
    public void setData(JSONArray data) {
        List<JSONObject> optJSONList;
        if (data != null && !data.isEmpty()) {
            // Round-trips the array through a JSON string to obtain a typed JSONObject list; null
            // or empty data becomes an empty list, which disables auto start.
            optJSONList = JSON.parseArray(data.toJSONString(), JSONObject.class);
        } else {
            optJSONList = Collections.emptyList();
        }

        _setAdapterData(optJSONList);
    }

    @Override
    public void run() {
        // Does nothing while already flipping; otherwise the animators are rebuilt, so any change
        // to duration or scale applies from this start on.
        if (!isFlipping()) {
            setInAnimation(getAnimator(true, animationDuration, animationScale));
            setOutAnimation(getAnimator(false, animationDuration, animationScale));
            setAutoStart(true);
            startFlipping();
        }
    }

    public void setOnPageChangeListener(OnPageChangeListener onPageChangeListener) {
        this.onPageChangeListener = onPageChangeListener;
    }

    public interface OnPageChangeListener {
        /**
         * 选中某页
         *
         * @param pageIndex 页码(数据角标)
         */
        void onPageSelected(int pageIndex);
    }

    /**
     * Called from onAttachedToWindow and onDetachedFromWindow; the detach call happens even if the
     * superclass detach throws.
     */
    public interface OnViewLifecycleListener {
        void onAttachedToWindow();

        void onDetachedFromWindow();
    }

    /**
     * Holds the page's image view and is stored as that view's tag so a recycled view can be
     * rebound.
     */
    public static class ViewHolder {
        public JKUrlImageView imageView;
    }

    /**
     * Serves each URL as a full-size image page and reports each bound position through the
     * listener passed in.
     */
    public static class AhSliderFadeLayoutAdapter extends BaseAdapter {

        private List<String> mData = new ArrayList<>();
        private final Context context;
        private OnPageChangeListener onPageChangeListener;

        public AhSliderFadeLayoutAdapter(Context context, OnPageChangeListener onPageChangeListener) {
            this.context = context;
            this.onPageChangeListener = onPageChangeListener;
        }

        @Override
        public int getCount() {
            return mData == null ? 0 : mData.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            View view;
            // New pages are image views that stretch to fill the flipper; recycled pages take
            // their holder back from the tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                viewHolder.imageView = new JKUrlImageView(context);
                viewHolder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                viewHolder.imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                view = viewHolder.imageView;
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ViewHolder) convertView.getTag();
            }
            if (viewHolder != null) {
                viewHolder.imageView.setImageUrl(getItem(position));
            }

            // Fires every time getView binds a position, with the adapter index as the page
            // number.
            if (onPageChangeListener != null) {
                onPageChangeListener.onPageSelected(position);
            }


            return view;
        }

        /**
         * Copies the given URLs into its own list and then refreshes the flipper; a null list
         * makes addAll throw.
         */
        public void setData(List<String> data) {
            mData.clear();
            mData.addAll(data);
            notifyDataSetChanged();
        }

        @Override
        public String getItem(int position) {
            // Throws IndexOutOfBoundsException for a position outside the current data.
            return mData.get(position);
        }
    }
}
