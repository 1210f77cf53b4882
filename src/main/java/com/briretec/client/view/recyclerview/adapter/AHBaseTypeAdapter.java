/*
 * Backs a RecyclerView with a list that is never null after construction or setData. The
 * framework's create and bind calls go to the abstract onCreate and onBind, and getViewType gives
 * each position's type (0 unless overridden).
 */
package com.briretec.client.view.recyclerview.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.briretec.client.view.recyclerview.AHBaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a list of items of several view types: subclasses create a holder per view type
 * and bind an item to it.
 */
public abstract class AHBaseTypeAdapter<T> extends RecyclerView.Adapter<AHBaseViewHolder> {
    protected List<T> mList;

    public AHBaseTypeAdapter(List<T> list) {
        // The given list is kept, not copied, so changes made through it or through getData show
        // only after the caller notifies the adapter.
        mList = list == null ? new ArrayList<>() : list;
    }

    public List<T> getData() {
        return mList;
    }

    public void setData(List<T> list) {
        mList = list == null ? new ArrayList<>() : list;
        // Replaces all content with a single full refresh.
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        // Gives null for an out-of-range position instead of throwing.
        return mList != null && position >= 0 && position < mList.size() ? mList.get(position) : null;
    }

    public int getViewType(int position) {
        return 0;
    }

    public abstract AHBaseViewHolder onCreate(@NonNull ViewGroup parent, int viewType);

    public abstract void onBind(@NonNull AHBaseViewHolder holder, int position, @NonNull T data);

    @Override
    public int getItemViewType(int position) {
        return getViewType(position);
    }

    @NonNull
    @Override
    public AHBaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return onCreate(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull AHBaseViewHolder holder, int position) {
        // onBind is skipped for a null element or a position out of range, and the holder then
        // keeps what its previous bind showed.
        T item = getItem(position);
        if (item != null) {
            onBind(holder, position, item);
        }
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }
}
