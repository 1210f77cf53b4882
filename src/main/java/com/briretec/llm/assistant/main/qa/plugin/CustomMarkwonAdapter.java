/*
 * A RecyclerView adapter that shows one row per node the reducer takes from a Markdown document;
 * by default these are the document's direct children. Each node class is mapped to a view type
 * through its hashCode, and that view type selects the registered Entry that creates, binds,
 * recycles and identifies the row. Classes without an entry get view type 0 and the default entry.
 * setMarkdown and setParsedMarkdown(document) both end in the list overload, which clears every
 * entry, stores markwon and the nodes, and redraws the whole list.
 */
package com.briretec.llm.assistant.main.qa.plugin;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import org.commonmark.node.Node;

import java.util.Collections;
import java.util.List;

import io.noties.markwon.Markwon;
import io.noties.markwon.MarkwonReducer;
import io.noties.markwon.recycler.MarkwonAdapter;

/**
 * Markdown 列表适配器：每个顶层节点一行，按节点类型选用登记的条目（未登记的用默认条目）；可清空。
 */
public class CustomMarkwonAdapter extends MarkwonAdapter {

    private final SparseArray<Entry<Node, Holder>> entries;
    private final Entry<Node, Holder> defaultEntry;
    private final MarkwonReducer reducer;
    private LayoutInflater layoutInflater;
    private Markwon markwon;
    private List<Node> nodes = Collections.emptyList();

    /**
     * Package-private, so instances come from builder(...).build(). Stable ids let RecyclerView
     * match rows across notifyDataSetChanged by the entry's id for each node.
     */
    CustomMarkwonAdapter(SparseArray<Entry<Node, Holder>> entries, Entry<Node, Holder> defaultEntry, MarkwonReducer reducer) {
        this.entries = entries;
        this.defaultEntry = defaultEntry;
        this.reducer = reducer;
        setHasStableIds(true);
    }

    @SuppressWarnings("unchecked")
    public static Builder builder(Entry<? extends Node, ? extends Holder> defaultEntry) {
        // The cast drops the wildcards so the default entry can be called with any Node and
        // Holder.
        return new BuilderImpl((Entry<Node, Holder>) defaultEntry);
    }

    /** The list that shows this adapter's nodes: it gets this adapter if it holds another. */
    public void setRecyclerView(@NonNull androidx.recyclerview.widget.RecyclerView recyclerView) {
        // The adapter is set only when a different one is present, so a list that already shows
        // this adapter is not reset.
        if (recyclerView.getAdapter() != this) recyclerView.setAdapter(this);
    }

    @Override
    public void setMarkdown(@NonNull Markwon markwon, @NonNull String markdown) {
        setParsedMarkdown(markwon, markwon.parse(markdown));
    }

    @Override
    public void setParsedMarkdown(@NonNull Markwon markwon, @NonNull Node document) {
        setParsedMarkdown(markwon, reducer.reduce(document));
    }

    @Override
    public void setParsedMarkdown(@NonNull Markwon markwon, @NonNull List<Node> nodes) {
        // Every entry, the default included, is cleared before the new nodes are stored, so
        // nothing kept for the previous document carries over.
        defaultEntry.clear();
        for (int i = 0; i < entries.size(); i++) entries.valueAt(i).clear();
        this.markwon = markwon;
        this.nodes = nodes;
        notifyDataSetChanged();
    }

    /** 清空全部行 */
    public void clear() {
        // Only the rows go. markwon and the entries stay untouched until the next
        // setParsedMarkdown.
        nodes = Collections.emptyList();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The inflater is taken once, from the first parent's context, and reused for every later
        // holder.
        if (layoutInflater == null) layoutInflater = LayoutInflater.from(parent.getContext());
        return getEntry(viewType).createHolder(layoutInflater, parent);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Node node = nodes.get(position);
        // The view type is worked out again from the node. It comes from the same getNodeViewType
        // as the holder's type, so both name the same entry.
        getEntry(getNodeViewType(node.getClass())).bindHolder(markwon, holder, node);
    }

    @Override
    public void onViewRecycled(@NonNull Holder holder) {
        super.onViewRecycled(holder);
        // The holder's own view type picks the entry that created it, so each entry recycles only
        // its own holders.
        getEntry(holder.getItemViewType()).onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        return nodes.size();
    }

    @Override
    public int getItemViewType(int position) {
        return getNodeViewType(nodes.get(position).getClass());
    }

    @Override
    public long getItemId(int position) {
        Node node = nodes.get(position);
        // Ids come from the node's entry, so the entries decide what counts as the same row.
        return getEntry(getNodeViewType(node.getClass())).id(node);
    }

    @Override
    public int getNodeViewType(@NonNull Class<? extends Node> node) {
        int key = node.hashCode();
        // A registered class returns its own hashCode as the view type, and any other class
        // returns 0. The exact class is looked up, so a subclass of a registered node class falls
        // back to the default entry.
        return entries.indexOfKey(key) > -1 ? key : 0;
    }

    private Entry<Node, Holder> getEntry(int viewType) {
        // 0 always means the default entry, matching the fallback in getNodeViewType.
        return viewType == 0 ? defaultEntry : entries.get(viewType);
    }

    private static class BuilderImpl implements Builder {
        /**
         * Keyed by node class hashCode. Including the same class again replaces its earlier entry,
         * because SparseArray.append falls back to put for a key that is not larger than the last
         * one.
         */
        private final SparseArray<Entry<Node, Holder>> entries = new SparseArray<>(3);
        private final Entry<Node, Holder> defaultEntry;
        private MarkwonReducer reducer;

        BuilderImpl(Entry<Node, Holder> defaultEntry) {
            this.defaultEntry = defaultEntry;
        }

        @NonNull
        @Override
        @SuppressWarnings("unchecked")
        public <N extends Node> Builder include(@NonNull Class<N> node, @NonNull Entry<? super N, ? extends Holder> entry) {
            entries.append(node.hashCode(), (Entry<Node, Holder>) entry);
            return this;
        }

        @NonNull
        @Override
        public Builder reducer(@NonNull MarkwonReducer reducer) {
            this.reducer = reducer;
            return this;
        }

        @NonNull
        @Override
        public MarkwonAdapter build() {
            // Without a reducer, the rows are the document's direct children.
            return new CustomMarkwonAdapter(entries, defaultEntry, reducer == null ? MarkwonReducer.directChildren() : reducer);
        }
    }
}
