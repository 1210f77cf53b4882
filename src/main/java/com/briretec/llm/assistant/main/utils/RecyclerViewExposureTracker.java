/*
 * Reports the items of a single RecyclerView that have become visible, at most once per docId for
 * the life of the tracker. The caller invokes start() once to queue an initial check. After that,
 * every time scrolling comes to rest, a further check is posted. Each check reads the visible
 * range from a LinearLayoutManager, collects views tagged with an ItemViewTag whose docId is
 * non-empty and unseen, records their positions, and sends the new batch to the ExposureListener.
 * Checks share only the exposedItems list, which grows and is never cleared.
 */
package com.briretec.llm.assistant.main.utils;

import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briretec.llm.assistant.main.search.ItemViewTag;
import com.taobao.diandian.util.AHLog;

import java.util.ArrayList;
import java.util.List;

/***
 * 用于单[RecyclerView]视图的埋点
 */
public class RecyclerViewExposureTracker {
    private final RecyclerView recyclerView;
    private final ExposureListener exposureListener;

    /**
     * DocIds that have already been sent to the listener. contains() is a linear scan, so each
     * lookup grows with the number of items reported so far.
     */
    private final List<String> exposedItems = new ArrayList<>();

    public interface ExposureListener {
        void onItemsExposed(List<ItemViewTag> itemViewTags);
    }

    public RecyclerViewExposureTracker(RecyclerView recyclerView, ExposureListener listener) {
        this.recyclerView = recyclerView;
        this.exposureListener = listener;
        init();
    }

    private void init() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Scroll deltas are not used for tracking. Only the idle state handled below
                // triggers a check.
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // No check runs while the list is dragging or settling. The check is posted so it
                // runs on a later main-thread message, after this callback has returned.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 滚动停止时触发埋点
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            trackExposure();
                        }
                    });
                }
            }
        });
    }

    /**
     * Must be called by the owner. The constructor only registers the scroll listener, so without
     * start() nothing is reported until the user first scrolls.
     */
    public void start() {
        // 页面加载后初次触发
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                trackExposure();
            }
        });
    }

    public void trackExposure() {
        int first, last;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            // An empty adapter returns early, before any visible positions are read.
            if (layoutManager.getItemCount() <= 0) {
                return;
            }
            first = linearLayoutManager.findFirstVisibleItemPosition();
            last = linearLayoutManager.findLastVisibleItemPosition();
        } else {
            // A null layout manager also ends up here, since instanceof is false for null.
            throw new IllegalStateException("Only LinearLayoutManager is supported");
        }
        List<ItemViewTag> visibleItemViewTags = new ArrayList<>();
        for (int i = first; i <= last; i++) {
            if (i >= 0) {
                View itemView = layoutManager.findViewByPosition(i);
                if (itemView != null && CommonUtilsKt.isViewVisible(itemView)) {
                    Object tag = itemView.getTag();
                    if (tag instanceof ItemViewTag) {
                        ItemViewTag itemViewTag = (ItemViewTag) tag;
                        // Items with an empty docId are never reported. For example, if docIds A
                        // and B are visible now and A was reported earlier, only B is added. B's
                        // tag gets its position set to i, and B is remembered.
                        if (!TextUtils.isEmpty(itemViewTag.getDocId()) && !exposedItems.contains(itemViewTag.getDocId())) {
                            itemViewTag.setPosition(i);
                            exposedItems.add(itemViewTag.getDocId());
                            visibleItemViewTags.add(itemViewTag);
                        }
                    }
                } else {
                    AHLog.Logv("RecyclerViewExposureTracker", "trackExposure: view is not visible");
                }
            }
        }
        // An empty batch is dropped, so the listener only ever receives non-empty lists.
        if (!visibleItemViewTags.isEmpty()) {
            exposureListener.onItemsExposed(visibleItemViewTags);
        }
    }
}
