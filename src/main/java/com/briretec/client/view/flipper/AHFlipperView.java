/*
 * Runs a repeating slideshow of adapter-built views that slide in and out along one of four
 * directions. init sets auto-start, the flip interval and a pair of translation animators: the
 * incoming view travels from the given distance to zero, and the outgoing view travels from zero
 * to the opposite distance. Flipping stops when the view is hidden and restarts when it becomes
 * visible with a non-empty adapter. FlipperAdapter builds items through onCreateView and onBind
 * and caches child lookups in ViewHolder. It counts one loop each time the last position is built,
 * and it resets that count whenever the data changes.
 */
package com.briretec.client.view.flipper;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterViewFlipper;
import android.widget.BaseAdapter;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.SparseArrayCompat;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * 支持四个方向的flipper
 *
 */
public class AHFlipperView extends AdapterViewFlipper {
    //动画类型，包括上上下下左左右右四种
    public static final int DOWN_TO_UP = 0;
    public static final int UP_TO_DOWN = 1;
    public static final int LEFT_TO_RIGHT = 2;
    public static final int RIGHT_TO_LEFT = 3;
    /**
     * Restricts init's mode argument to the four direction constants at compile time; any other
     * int falls to init's default branch, which sets no animations.
     */
    @IntDef({DOWN_TO_UP, UP_TO_DOWN, LEFT_TO_RIGHT, RIGHT_TO_LEFT})
    @Retention(RetentionPolicy.SOURCE)
    public @interface FlipperMode {
    }

    private static final String TAG = "AHFlipperView";

    //构造函数
    public AHFlipperView(Context context) {
        super(context);
    }
    public AHFlipperView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public AHFlipperView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    public AHFlipperView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * 上下动画
     *
     * @param fromY    from
     * @param toY      to
     * @param Duration 移动时间
     * @return animator
     */
    private ObjectAnimator createDownUpAnimator(float fromY, float toY, int Duration) {
        // The target is left null because the flipper sets each child as the target before running
        // the animator, so one animator serves every view it shows.
        ObjectAnimator translationY = ObjectAnimator.ofFloat(null,
                "translationY", fromY, toY).setDuration(Duration);
        // Accelerate-decelerate makes each slide start and stop gently instead of moving at
        // constant speed.
        translationY.setInterpolator(new AccelerateDecelerateInterpolator());
        return translationY;
    }

    /**
     * 左右动画
     *
     * @param fromX    from
     * @param toX      to
     * @param Duration 移动时间
     * @return animator
     */
    private ObjectAnimator createLeftRightAnimator(float fromX, float toX, int Duration) {
        ObjectAnimator translationX = ObjectAnimator.ofFloat(null,
                "translationX", fromX, toX).setDuration(Duration);
        translationX.setInterpolator(new AccelerateDecelerateInterpolator());
        return translationX;
    }

    /**
     *
     *
     * @param flipperMode 第一页进入动画，离开动画的紧随其后
     * @param flipInterval 轮播的频率
     * @param distance 移动的距离
     */
    public void init(@FlipperMode int flipperMode, int flipInterval, float distance) {
        // Defaults autoStart to true, so the flipper begins cycling by itself once it is attached
        // to a window with an adapter.
        init(flipperMode, true, flipInterval, distance);
    }

    public void init(@FlipperMode int flipperMode, boolean autoStart, int flipInterval, float distance) {
        // Fills in a 600 ms slide duration.
        init(flipperMode, autoStart, flipInterval, distance, 600);
    }

    /**
     * 初始化
     *
     * @param flipperMode 第一页进入动画，离开动画的紧随其后
     * @param flipInterval 轮播的频率
     * @param distance 移动的距离
     * @param duration 移动的间隔 --- 默认设置600
     *
     */
    public void init(@FlipperMode int flipperMode, boolean autoStart, int flipInterval, float distance, int duration) {
        // Distance is in pixels, because the translationX and translationY properties are measured
        // in pixels.
        setAutoStart(autoStart);
        setFlipInterval(flipInterval);
        // Example for DOWN_TO_UP with distance 100: the new view rises from translationY 100 to 0
        // while the old one moves from 0 to -100, so both travel upward together.
        switch (flipperMode) {
            case DOWN_TO_UP:
                setInAnimation(createDownUpAnimator(distance, 0, duration));
                setOutAnimation(createDownUpAnimator(0, -distance, duration));
                break;
            case UP_TO_DOWN:
                setInAnimation(createDownUpAnimator(-distance, 0, duration));
                setOutAnimation(createDownUpAnimator(0, distance, duration));
                break;
            // The new view enters from -distance on the left and the old view exits to +distance
            // on the right; RIGHT_TO_LEFT mirrors these signs.
            case LEFT_TO_RIGHT:
                setInAnimation(createLeftRightAnimator(-distance, 0, duration));
                setOutAnimation(createLeftRightAnimator(0, distance, duration));
                break;
            case RIGHT_TO_LEFT:
                setInAnimation(createLeftRightAnimator(distance, 0, duration));
                setOutAnimation(createLeftRightAnimator(0, -distance, duration));
                break;
            // An unknown mode still applies autoStart and the interval but keeps whatever
            // animators were set before.
            default:
                break;
        }
    }

    // 分离时出现异常则停止轮播
    @Override
    public void onDetachedFromWindow() {
        // An exception from the parent's detach work is caught, its stack trace is printed, and
        // stopFlipping is then called directly.
        try {
            super.onDetachedFromWindow();
        } catch (Exception exception) {
            exception.printStackTrace();
            stopFlipping();
            exception.getMessage();
        }
    }

    //可见性变化的时候，重新设置flippingView
    @Override
    public void onVisibilityChanged(@NonNull View changedView, int visibility) {
        // This also fires when an ancestor's visibility changes; only the new visibility is
        // checked, not which view changed.
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE) {
            // Restarting needs an adapter with at least one item and is skipped if flipping is
            // already running, so repeated VISIBLE events never start it twice.
            if (getAdapter() != null && getAdapter().getCount() > 0 && !isFlipping()) {
                startFlipping();
            }
        } else if (isFlipping()) {
            stopFlipping();
        }
    }

    /**
     * 重置flipper，停止，然后设置currentIndex=0，重新开始
     */
    public void resetPosition() {
        // startFlipping runs unconditionally afterwards, so this also starts a flipper that was
        // not running before the call.
        stopFlipping();
        setDisplayedChild(0);
        startFlipping();
    }

    /**
     * 设置adapter
     * @param adapter adapter
     */
    public void setAdapter(FlipperAdapter adapter) {
        // Overloads the parent's setAdapter for FlipperAdapter and passes the adapter straight
        // through.
        super.setAdapter(adapter);
    }

    /**
     * flipper的adapter
     *
     * @param <T> flipper的数据类型
     */
    public static abstract class FlipperAdapter<T> extends BaseAdapter {
        /**
         * Holds the caller's list itself rather than a copy, so the refresh methods below clear
         * and refill that same list.
         */
        private final List<T> mList;
        /**
         * Number of times the last position has been built; notifyDataSetChanged resets it to 0.
         */
        private int mLoopCount;
        @Nullable
        private OnLoopListener mOnLoopListener;
        private OnItemClickListener<T> mOnItemClickListener;

        /**
         * 单个元素点击的监听器
         *
         * @param <T> 数据类型
         */
        public interface OnItemClickListener<T> {
            void onItemClick(@NonNull final ViewHolder holder, final int position, @Nullable T item);
        }

        /**
         * @param list 显示数据对象
         */
        public FlipperAdapter(List<T> list) {
            // A null list becomes an empty ArrayList, so the rest of the adapter can use mList
            // without null checks.
            if (list == null) {
                mList = new ArrayList<>();
            } else {
                mList = list;
            }
        }

        /**
         * @return 数据列表大小
         */
        @Override
        public int getCount() {
            return mList == null ? 0 : mList.size();
        }

        /**
         * @param item 数据列表中的位置
         * @return 数据列表中的某个数据对象
         */
        @Nullable
        @Override
        public T getItem(final int item) {
            // Negative or out-of-range positions return null instead of throwing; for example,
            // position 3 in a 3-item list gives null.
            if (getCount() > 0 && item >= 0 && item < mList.size()) {
                return mList.get(item);
            }
            return null;
        }

        /**
         * @param item 数据列表中的位置
         * @return 数据列表中item的位置
         */
        @Override
        public long getItemId(final int item) {
            // The position itself serves as the id, so ids follow positions rather than items.
            return item;
        }

        /**
         * 获取flipper目前展示的数据对象
         *
         * @param flipperView 数据容器
         * @return 展示的数据对象
         */
        @Nullable
        public T getDisplayedChild(final AHFlipperView flipperView) {
            if (flipperView == null) {
                return null;
            }
            // The flipper's displayed index is an adapter position, so it maps straight to
            // getItem.
            final int position = flipperView.getDisplayedChild();
            return getItem(position);
        }

        /**
         * 列表滚动到末尾时mLoopCount就会加一
         *
         * @return 循环的次数
         */
        public int getLoopCount() {
            return mLoopCount;
        }

        @Override
        @SuppressWarnings("unchecked")
        public View getView(final int position, View convertView, final ViewGroup parent) {
            // A new view gets a ViewHolder stored in its tag, which the else branch reads back
            // when the view is reused.
            final ViewHolder holder;
            if (convertView == null) {
                convertView = onCreateView(parent);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
                // The click listener is attached only when a view is first created, so
                // setOnItemClickListener must be called before views are built.
                if (mOnItemClickListener != null) {
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The field is read again at click time, so setting the listener to
                            // null later silences clicks.
                            if (mOnItemClickListener != null) {
                                mOnItemClickListener.onItemClick(holder, position, getItem(position));
                            }
                        }
                    });
                }
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final T dataBean = getItem(position);
            // onBind is skipped for null items, which getItem returns for out-of-range positions
            // or for null entries in the list.
            if (dataBean != null) {
                onBind(holder, position, dataBean);
            }
            // Building the last position counts one pass through the list; with 3 items, each
            // build of position 2 raises mLoopCount by one and reports the new total to the
            // listener.
            if (getCount() > 0 && position == getCount() - 1) {
                mLoopCount++;
                if (mOnLoopListener != null) {
                    mOnLoopListener.onLoopCountChanged(mLoopCount);
                }
            }
            return convertView;
        }

        /**
         * @param parent 父容器
         * @return 子View
         */
        @NonNull
        public abstract View onCreateView(final ViewGroup parent);

        /**
         * @param holder 每个元素的父容器
         * @param position 数据列表中的位置
         * @param dataBean 数据对象
         */
        public abstract void onBind(@NonNull final ViewHolder holder, final int position,
                                    @NonNull final T dataBean);

        /**
         * 重写 NotifyDataSetChanged 方法，同时重置循环次数
         */
        @Override
        public void notifyDataSetChanged() {
            // Zeroing the count first means that after any data change the listener sees counts
            // restart from 1.
            mLoopCount = 0;
            super.notifyDataSetChanged();
        }

        /**
         * 使用新数据替换旧数据
         *
         * @param list 数据列表
         * @return 是否更新成功
         */
        @Deprecated
        public boolean notifyDateSet(final List<T> list) {
            // Null or empty input leaves the data untouched and returns false.
            if (list != null && !list.isEmpty()) {
                // Copying first keeps the new data intact if the caller passes the adapter's own
                // list, because clear would otherwise empty it before addAll runs.
                List<T> items = new ArrayList<>(list);
                mList.clear();
                mList.addAll(items);
                notifyDataSetChanged();
                return true;
            }
            return false;
        }

        /**
         * 使用新数据刷新旧数据
         * @param newData 新数据
         */
        public void refreshWithNewData(final List<T> newData) {
            // Works like notifyDateSet without returning a result; null or empty input is ignored,
            // so this can never clear the flipper.
            if (newData != null && newData.size() > 0) {
                List<T> items = new ArrayList<>(newData);
                mList.clear();
                mList.addAll(items);
                notifyDataSetChanged();
            }
        }

        /**
         * @param onItemClickListener 数据点击监听器
         */
        public void setOnItemClickListener(final OnItemClickListener<T> onItemClickListener) {
            mOnItemClickListener = onItemClickListener;
        }

        /**
         * 滚动结束，重新开始监听器
         */
        public interface OnLoopListener {
            void onLoopCountChanged(int loopCount);
        }

        /**
         * @param onLoopListener 设置滚动结束监听器
         */
        public void setOnLoopListener(OnLoopListener onLoopListener) {
            mOnLoopListener = onLoopListener;
        }

    }

    /**
     * 自定义的ViewHolder
     */
    public static class ViewHolder {
        private final View itemView;
        /**
         * Caches child views by id, so repeated getView calls skip findViewById.
         */
        private final SparseArrayCompat<View> mViews = new SparseArrayCompat<>();

        /**
         * @param itemView 每个元素是一个完整的View
         */
        public ViewHolder(@NonNull View itemView) {
            this.itemView = itemView;
        }

        /**
         * @param id 每个元素中的某个子View的id
         * @param <T> view的类型
         * @return id对应的view
         */
        @SuppressWarnings("unchecked")
        public <T extends View> T getView(int id) {
            View view = mViews.get(id);
            // An id that was not found is cached as null, which reads as absent, so the lookup
            // runs again on each later call.
            if (null == view) {
                view = itemView.findViewById(id);
                mViews.put(id, view);
            }
            // The cast is unchecked; asking for the wrong view type fails with a
            // ClassCastException at the caller's assignment.
            return (T) view;
        }
    }
}
