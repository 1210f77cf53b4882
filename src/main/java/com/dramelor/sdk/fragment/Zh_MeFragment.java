package com.dramelor.sdk.fragment;

import app.ui.listener.MeEmptyStateListener;
import app.adapter.SelectableAdapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.dramelor.sdk.R;
import com.dramelor.sdk.activity.ZhMeActivity;
import com.dramelor.sdk.view.ZhRecyclerView;

/**
 * Shows an adapter and layout manager that the host supplies, in a list with refresh and load-more
 * switched off. The host must call setAdapterAndBean before the view is created, because
 * onCreateView only reads the stored adapter, layout manager and tab holder. The adapter must be a
 * SelectableAdapter: selection changes are reported to MeEmptyStateListener, which gets this
 * fragment to update its list.
 */
public class Zh_MeFragment extends BaseFragment {
    public RecyclerView.Adapter mAdapter;
    public ZhRecyclerView zhRecyclerView;
    public RecyclerView.LayoutManager layoutManager;
    public ZhMeActivity.TabHolder zhMeActivityBean;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The cast throws ClassCastException for an adapter that is not a SelectableAdapter; calling
     * this after onCreateView stores values that the existing list never reads.
     */
    public void setAdapterAndBean(RecyclerView.Adapter mAdapter, RecyclerView.LayoutManager layoutManager,ZhMeActivity.TabHolder zhMeActivityBean) {
        this.mAdapter = mAdapter;
        ((SelectableAdapter) mAdapter).setSelectionListener(new MeEmptyStateListener(this));
        this.zhMeActivityBean = zhMeActivityBean;
        this.layoutManager = layoutManager;
    }

    /**
     * Static accessor so MeEmptyStateListener can reach the list; it returns null before
     * onCreateView.
     */
    public static ZhRecyclerView getZhRecyclerView(Zh_MeFragment zh_meFragment) {
        return zh_meFragment.zhRecyclerView;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflates through mContext, the activity set in BaseFragment.onCreate, instead of the
        // inflater passed in.
        View view = LayoutInflater.from(mContext).inflate(R.layout.zh_listview, container, false);
        zhRecyclerView = view.findViewById(R.id.listview);
        zhRecyclerView.setZhMeActivityBean(zhMeActivityBean);
        zhRecyclerView.getSwipeToLoadLayout().setRefreshEnabled(false);
        zhRecyclerView.getSwipeToLoadLayout().setLoadMoreEnabled(false);
        // Shows the loading state first; nothing here switches it to the list or the empty view.
        zhRecyclerView.showLoadingView();
        zhRecyclerView.setLayoutManager(layoutManager);
        zhRecyclerView.setAdapter(mAdapter);
        return view;
    }
}
