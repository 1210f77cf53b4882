/*
 * Base RecyclerView adapter that adds a multi-select mode on top of a subclass's rows. Selection
 * is kept as a list of row positions in listselect. onBindViewHolder shows each row's marker and
 * its checked state only while selectionMode is on, wires the marker to toggleSelection, and then
 * hands the row to the subclass's bindItem. Mode changes, select-all and clear rebind the whole
 * list, while a single toggle rebinds one row. deleteSelected passes each selected item to
 * deleteItem and leaves updating the list and the selection to the caller.
 */
package app.adapter;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dramelor.sdk.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class SelectableAdapter<T, E extends SelectableAdapter.SelectableViewHolder> extends RecyclerView.Adapter<E> {

    public Context mContext;
    public int focusedPosition = -1;
    public List<T> items;
    /**
     * Holds positions, not items, so they refer to rows of the current items list and are only
     * meaningful until that list changes.
     */
    public List<Integer> listselect = new ArrayList();
    public boolean selectionMode = false;
    public SelectableAdapter.SelectionChangeListener selectionChangeListener;
    public SelectableAdapter.SelectionStateListener selectionListener;

    public SelectableAdapter(Context mContext, List<T> list) {
        new ArrayList<>();
        this.mContext = mContext;
        this.items = list;
    }

    public void deleteSelected() {
        if (this.selectionMode) {
            Iterator<Integer> iterator = this.listselect.iterator();

            while (iterator.hasNext()) {
                // Each stored position indexes into items; deleteItem receives the item, and items
                // itself is left unchanged here.
                int select = iterator.next().intValue();
                Object item = this.items.get(select);
                deleteItem((T) item);
            }
        }
    }

    public void selectAll() {
        if (this.selectionMode) {
            this.listselect.clear();

            // Adds every index from 0 to size-1, so a list of 3 rows yields the selection [0, 1,
            // 2].
            for (int i = 0; i < this.items.size(); ++i) {
                this.listselect.add(i);
            }

            this.notifyDataSetChanged();
        }
    }

    public void clearSelection() {
        if (this.selectionMode) {
            this.listselect.clear();
            this.notifyDataSetChanged();
        }
    }

    public void setSelectionMode(boolean select) {
        this.focusedPosition = -1;
        // Switching mode always drops the current selection; calling with the current mode only
        // resets focusedPosition.
        if (this.selectionMode != select) {
            this.listselect.clear();
            this.selectionMode = select;
            this.notifyDataSetChanged();
        }
    }

    public void toggleSelection(int position) {
        if (listselect.contains(position)) {
            // Boxing the position makes remove drop the matching value. remove(int) would remove
            // by index instead: with the selection [1, 0], toggling 0 would take out the value 1.
            listselect.remove(new Integer(position));
            notifyItemChanged(position);
            // The change listener is notified only on deselection; adding a position calls no
            // listener.
            if (this.selectionChangeListener != null) {
                this.selectionChangeListener.onSelectionChanged();
            }
        } else {
            this.listselect.add(position);
            this.notifyItemChanged(position);
        }

    }

    public abstract void bindItem(E holder, T item, int position);

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public abstract void deleteItem(T item);

    public void setList(List<T> list) {
        this.items = list;
        this.focusedPosition = -1;
        // An empty list reports onSelectionEmpty and any other list reports onSelectionNotEmpty,
        // both before the rows are rebound.
        if (this.selectionListener != null && list.size() == 0) {
            this.selectionListener.onSelectionEmpty();
        } else if (this.selectionListener != null && list.size() >= 0) {
            this.selectionListener.onSelectionNotEmpty();
        }

        this.notifyDataSetChanged();
    }

    public void setSelectionListener(SelectionStateListener listener) {
        this.selectionListener = listener;
    }

    @Override
    public void onBindViewHolder(E holder, int position) {
        Object item = this.items.get(position);
        if (selectionMode) {
            holder.select.setVisibility(View.VISIBLE);
            if (listselect.contains(position)) {
                holder.select.setBackground(mContext.getResources().getDrawable(R.drawable.zh_me_select_state));
            } else {
                holder.select.setBackground(mContext.getResources().getDrawable(R.drawable.zh_me_unselect_state));
            }
        } else {
            holder.select.setVisibility(View.GONE);
        }

        // The marker is wired in both modes, but it is only visible, and so only clickable, in
        // selection mode.
        holder.select.setOnClickListener(new SelectToggleListener(this, position));
        bindItem(holder, (T) item, position);
    }

    public void setSelectionChangeListener(SelectionChangeListener listener) {
        this.selectionChangeListener = listener;
    }

    public interface SelectionChangeListener {
        void onSelectionChanged();
    }

    /**
     * Subclass holders must come from layouts that contain a view with id me_select, because
     * onBindViewHolder uses select without a null check.
     */
    public class SelectableViewHolder extends RecyclerView.ViewHolder {

        public View select;

        public SelectableViewHolder(View view) {
            super(view);
            this.select = view.findViewById(R.id.me_select);
        }
    }

    public interface SelectionStateListener {
        void onSelectionEmpty();

        void onSelectionNotEmpty();
    }
}
