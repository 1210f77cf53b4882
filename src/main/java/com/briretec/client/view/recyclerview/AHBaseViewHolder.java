/*
 * Wraps an item view and caches its descendants by id, so repeated binds of a recycled holder skip
 * the tree search.
 */
package com.briretec.client.view.recyclerview;

import android.util.SparseArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class AHBaseViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();

    public AHBaseViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    /** The item view's descendant with the id, looked up once. */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        View view = views.get(id);
        // A missing id caches null, which reads as absent, so it is searched again on every call.
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        // The caller's T must match the view's real type; a mismatch shows up as a
        // ClassCastException where the result is used.
        return (T) view;
    }
}
