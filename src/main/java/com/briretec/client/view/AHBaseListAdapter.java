/*
 * Base adapter that keeps one backing list, builds each row through the subclass's onCreateView
 * and fills it through onBind. getView creates a row and a ViewHolder on first use and stores the
 * holder in the view's tag. Recycled views reuse both, and their click and long-click listeners
 * are rebound each time so they report the current position. The listeners read the adapter's
 * listener fields only when a click happens, so listeners set after rows are built still fire.
 * setMaxCount can cap getCount, and notifyDateSet replaces the list contents and notifies
 * observers.
 */
package com.briretec.client.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.SparseArrayCompat;

import java.util.ArrayList;
import java.util.List;

public abstract class AHBaseListAdapter<T> extends BaseAdapter {
    /**
     * Backing list. The constructor keeps the caller's list reference, so notifyDateSet's clear
     * and addAll also change that caller's list.
     */
    private final List<T> mList;
    /**
     * Zero or negative means no cap. Only a positive value smaller than the list size limits
     * getCount.
     */
    private int maxCount;
    // 监听查看详情事件
    private OnItemClickListener<T> mOnItemClickListener;
    // 监听长按事件
    private OnItemLongClickListener<T> mOnItemLongClickListener;

    /**
     * 带参构造
     *
     * @param list
     */
    public AHBaseListAdapter(List<T> list) {
        // A null list becomes an empty ArrayList, so size and get never run on null.
        if (list == null) {
            mList = new ArrayList<T>();
        } else {
            mList = list;
        }
    }

    /**
     * @param view     视图对象
     * @param parent   父容器
     * @param holder   view holder
     * @param position 当前item位置
     */
    private void initListeners(View view, final ViewGroup parent, final ViewHolder holder,
                               final int position) {
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checked at click time, so a listener registered after the row was bound is still
                // used.
                if (mOnItemClickListener != null) {
                    mOnItemClickListener
                            .onItemClick(parent, holder, position, AHBaseListAdapter.this.getItem(position));
                }

            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (mOnItemLongClickListener != null) {
                    // The listener's result tells the framework whether the long press was
                    // consumed. With no listener, returning false lets the press fall through.
                    return mOnItemLongClickListener.onItemLongClick(parent, holder, position, AHBaseListAdapter.this.getItem(position));
                }
                return false;
            }
        });
    }

    /**
     * 长按监听事件
     *
     * @param listener listener
     */
    public void OnItemLongClickListener(OnItemLongClickListener<T> listener) {
        this.mOnItemLongClickListener = listener;
    }

    @Override
    public int getCount() {
        // With maxCount 3 and 10 items the count is 3. With maxCount 20 and 10 items it stays 10.
        if (maxCount > 0 && maxCount < mList.size()) {
            return maxCount;
        }
        return mList.size();
    }

    /**
     * @param position 位置
     */
    @Nullable
    @Override
    public T getItem(int position) {
        // Throws if position is outside the list. getItemId simply reports the position as the id.
        return mList.get(position);
    }

    /**
     * @param position 位置
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * @param position position
     * @param convertView convertView
     * @param parent parent
     * @return view
     */
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated by the subclass, and its holder is attached through the tag so
        // later reuse finds it.
        if (convertView == null) {
            convertView = onCreateView(parent);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // A recycled view is expected to carry the holder that this adapter stored in its tag.
            holder = (ViewHolder) convertView.getTag();
        }
        // 复用的view也需要绑定当前位置
        initListeners(convertView, parent, holder, position);
        T item = getItem(position);
        // Null entries skip onBind, whose item parameter is non-null. The row keeps whatever
        // content the view already had.
        if (item != null) {
            onBind(holder, position, item);
        }
        return convertView;
    }

    /**
     * @param data data
     */
    public boolean notifyDateSet(List<T> data) {
        // Null or empty input leaves the current list untouched and returns false, so this method
        // cannot clear the adapter.
        if (data == null || data.isEmpty()) {
            return false;
        }
        // Copying first matters when data is the same object as mList. Without the copy, clear
        // would empty the source before addAll reads it.
        List<T> items = new ArrayList<T>(data);
        mList.clear();
        mList.addAll(items);
        // Observers such as AHLinearListLayout rebuild their children on this notification.
        notifyDataSetChanged();
        return true;
    }

    /**
     * 回调方法
     *
     * @param holder viewholder
     * @param position position
     * @param data data
     */
    public abstract void onBind(@NonNull ViewHolder holder, int position, @NonNull T data);

    /**
     * @param parent parent
     * @return view
     */
    @NonNull
    public abstract View onCreateView(@NonNull ViewGroup parent);

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    /**
     * 单个item点击监听
     *
     * @param listener listener
     */
    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * ViewHolder 优化
     */
    public static class ViewHolder {

        /**
         * View对象容器
         */
        private final SparseArrayCompat<View> mViews = new SparseArrayCompat<>();

        public final View itemView;

        /**
         * @param itemView itemview
         */
        public ViewHolder(@NonNull View itemView) {
            this.itemView = itemView;
        }

        /**
         * 根据资源id在集合中获取对应的View对象
         *
         * @param id 资源id
         * @param <T> 元素
         * @return 泛型返回值
         */
        public <T extends View> T getView(int id) {
            // Each id is looked up in the item view once and then served from the cache. A missing
            // id caches null, which is looked up again on the next call.
            View v = mViews.get(id);
            if (v == null) {
                v = itemView.findViewById(id);
                mViews.put(id, v);
            }
            // Unchecked cast. A wrong target type only fails with ClassCastException where the
            // caller assigns the result.
            return (T) v;
        }
    }

    /**
     * 长按事件监听接口
     *
     * @param <T> 元素
     */
    public interface OnItemLongClickListener<T> {
        boolean onItemLongClick(@NonNull ViewGroup parent, @NonNull ViewHolder holder, int position, @Nullable T data);
    }

    /**
     * 点击事件监听接口
     *
     * @param <T> 元素
     */
    public interface OnItemClickListener<T> {

        /**
         * 点击事件的处理
         *
         * @param parent   父容器
         * @param holder   viewHolder
         * @param position 位置
         * @param data     数据
         */
        void onItemClick(@NonNull ViewGroup parent, @NonNull ViewHolder holder, int position, @Nullable T data);
    }
}
