/*
 * Keeps the fragment's recycler view in step with the adapter's selection state. It shows the
 * empty view when the selection becomes empty and the list view when it has items again.
 */
package app.ui.listener;

import app.adapter.SelectableAdapter;

import com.dramelor.sdk.fragment.Zh_MeFragment;

public class MeEmptyStateListener implements SelectableAdapter.SelectionStateListener{
    public final Zh_MeFragment fragment;

    public MeEmptyStateListener(Zh_MeFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onSelectionEmpty() {
        Zh_MeFragment.getZhRecyclerView(fragment).showEmptyView();
    }

    @Override
    public void onSelectionNotEmpty() {
        Zh_MeFragment.getZhRecyclerView(fragment).showListView();
    }
}
