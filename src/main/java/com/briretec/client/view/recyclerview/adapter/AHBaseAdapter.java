/*
 * Narrows the multi-type base adapter to a single view type. The two-argument onCreate ignores
 * viewType and calls the one-argument form that subclasses implement, while getViewType stays 0.
 * Also declares click and long-click callbacks that carry the holder, position and item.
 */
package com.briretec.client.view.recyclerview.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.briretec.client.view.recyclerview.AHBaseViewHolder;

import java.util.List;

/**
 * Adapter over a list of items of one view type.
 */
public abstract class AHBaseAdapter<T> extends AHBaseTypeAdapter<T> {

    public AHBaseAdapter(List<T> list) {
        super(list);
    }

    public abstract AHBaseViewHolder onCreate(@NonNull ViewGroup parent);

    @Override
    public AHBaseViewHolder onCreate(@NonNull ViewGroup parent, int viewType) {
        return onCreate(parent);
    }

    public interface OnItemClickListener<T> {
        void onItemClick(@NonNull AHBaseViewHolder viewHolder, int position, @NonNull T item);
    }

    public interface OnItemLongClickListener<T> {
        boolean onItemLongClick(@NonNull AHBaseViewHolder viewHolder, int position, @NonNull T item);
    }
}
