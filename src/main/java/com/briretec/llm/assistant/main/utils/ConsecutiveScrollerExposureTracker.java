/*
 * Reports the items of a RecyclerView nested in a ConsecutiveScrollerLayout that have become
 * visible, each docId at most once per tracker. start() queues the first check. After that, the
 * outer layout's vertical scroll callback queues another check whenever its move argument is 0.
 * Each check walks the visible positions of the LinearLayoutManager and keeps views tagged with an
 * ItemViewTag whose docId is non-empty and not yet reported. It then passes that batch to the
 * ExposureListener. The exposedItems list is the only state shared between checks, and it only
 * grows.
 */
package com.briretec.llm.assistant.main.utils;

import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briretec.llm.assistant.main.search.ItemViewTag;
import com.taobao.diandian.util.AHLog;
import com.view.library.consecutivescroller.ConsecutiveScrollerLayout;

import java.util.ArrayList;
import java.util.List;

/***
 * 用于跟踪ConsecutiveScroller嵌套RecyclerView的埋点
 */
public class ConsecutiveScrollerExposureTracker {

    private ConsecutiveScrollerLayout scrollerLayout;

    final RecyclerView recyclerView;
    private final ExposureListener exposureListener;

    /**
     * DocIds already reported. Once a docId is here it is never passed to the listener again, even
     * if its item scrolls out and back in.
     */
    private final List<String> exposedItems = new ArrayList<>();

    public interface ExposureListener {
        void onItemsExposed(List<ItemViewTag> itemViewTags);
    }

    public ConsecutiveScrollerExposureTracker(ConsecutiveScrollerLayout consecutiveScrollerLayout, RecyclerView recyclerView, ExposureListener listener) {
        this.recyclerView = recyclerView;
        this.exposureListener = listener;
        // Assigned before init(), because init() registers the scroll listener on this layout.
        this.scrollerLayout = consecutiveScrollerLayout;
        init();
    }

    private void init() {
        scrollerLayout.setOnVerticalScrollChangeListener(new ConsecutiveScrollerLayout.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View view, int scrollY, int oldScrollY, int move) {
                if (move == 0) {
                    // The check is posted to the RecyclerView's queue, so it runs on a later
                    // main-thread message rather than inside the scroll callback itself.
                    recyclerView.post(() -> {
                        trackOnScroll();
                    });
                }
            }

            private void trackOnScroll() {
                trackExposure();
            }
        });
    }

    private void startTracking() {
        trackExposure();
    }


    /**
     * Posting makes the first check run only after the current main-thread message has finished.
     */
    public void start() {
        recyclerView.post(this::startTracking);
    }

    /**
     * Any layout manager other than LinearLayoutManager, including none, makes this throw
     * IllegalStateException. When nothing is visible the find calls return -1, so the i >= 0 guard
     * skips the whole loop body.
     */
    public void trackExposure() {
        int first, last;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;

            first = linearLayoutManager.findFirstVisibleItemPosition();
            last = linearLayoutManager.findLastVisibleItemPosition();
        } else {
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
                        // Example: if docIds A and B are visible on the first check, the listener
                        // gets [A, B]. If B and C are visible on a later check, it gets only [C],
                        // with C's position set to the index i it was found at.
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
        // The listener is not called for a pass that found nothing new.
        if (!visibleItemViewTags.isEmpty()) {
            exposureListener.onItemsExposed(visibleItemViewTags);
        }
    }
}
