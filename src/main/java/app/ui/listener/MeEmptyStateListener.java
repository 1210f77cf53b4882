package app.ui.listener;

import app.adapter.SelectableAdapter;

import com.dramelor.sdk.fragment.Zh_MeFragment;

/**
 * Shows the empty view when the selection is empty and the list view otherwise.
 */
public class MeEmptyStateListener implements SelectableAdapter.SelectionStateListener{
    public final Zh_MeFragment f;

    public MeEmptyStateListener(Zh_MeFragment f){
        this.f = f;
    }

    @Override
    public void onSelectionEmpty() {
        Zh_MeFragment.getZhRecyclerView(f).showEmptyView();
    }

    @Override
    public void onSelectionNotEmpty() {
        Zh_MeFragment.getZhRecyclerView(f).showListView();
    }
}
