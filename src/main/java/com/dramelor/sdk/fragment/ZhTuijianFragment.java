/*
 * Ranking list screen whose "tag" argument chooses between the monthly and the quarterly list.
 * onCreateView builds a spaced list with pull-to-refresh and load-more turned off, then calls
 * loadRankingList, which shows the loading state and asks SdkApiImpl for the chosen ranking. The
 * load listener fills the list later, and taps on the empty view go to TuijianClickListener.
 */
package com.dramelor.sdk.fragment;

import common.util.DensityUtil;
import app.adapter.HotContentAdapter;
import app.ui.listener.TuijianClickListener;
import app.ui.listener.TuijianContentLoadListener;
import app.ui.listener.TuijianContentReloadListener;
import app.sdk.impl.SdkApiImpl;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.dramelor.sdk.R;
import com.dramelor.sdk.view.SpacesItemDecoration;
import com.dramelor.sdk.view.ZhRecyclerView;

import java.util.ArrayList;

//月榜或者季榜
public class ZhTuijianFragment extends BaseFragment {
    public int tag;
    public ZhRecyclerView recyclerView;
    public HotContentAdapter rankAdapter;

    /**
     * Static accessor so the listener classes can reach the list and switch its state.
     */
    public static ZhRecyclerView getRecyclerView(ZhTuijianFragment fragment) {
        return fragment.recyclerView;
    }

    public static ZhTuijianFragment newInstance(int tag) {
        Bundle args = new Bundle();
        args.putInt("tag", tag);
        ZhTuijianFragment fragment = new ZhTuijianFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing "tag" reads as 0, the monthly ranking.
        tag = getArguments().getInt("tag", 0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.zh_recycleview, container, false);
        recyclerView = view.findViewById(R.id.listview);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        rankAdapter = new HotContentAdapter(weakHandler.getObject(), new ArrayList<>());
        // A 30 dp gap between items, converted to pixels for the current screen density.
        recyclerView.addItemDecoration(new SpacesItemDecoration(DensityUtil.dip2px(mContext, 30.0F)));
        recyclerView.setAdapter(rankAdapter);
        recyclerView.getSwipeToLoadLayout().setRefreshEnabled(false);
        recyclerView.getSwipeToLoadLayout().setLoadMoreEnabled(false);
        // The empty view is the only way to retry, since both swipe gestures are disabled above.
        recyclerView.setEmptyViewOnclickListen(new TuijianClickListener(this));
        loadRankingList();
        return view;
    }

    public void loadRankingList() {
        recyclerView.showLoadingView();
        // Tag 0 loads the monthly ranking; any other value loads the quarterly one, each with its
        // own listener.
        if (tag == 0) {
            SdkApiImpl.getInstance().getMonthlyRankingList(new TuijianContentLoadListener(this));
        } else {
            SdkApiImpl.getInstance().getQuarterlyRankingList(new TuijianContentReloadListener(this));
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after BaseFragment.onDestroy has already asked the same handler to drop its queue.
        weakHandler.removeCallbacksAndMessages(null);
    }
}
