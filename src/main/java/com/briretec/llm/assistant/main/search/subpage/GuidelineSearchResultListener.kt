/*
 * Forwards two list callbacks from the guideline results screen to the fragment: item exposure
 * from RecyclerViewExposureTracker and load-more from the refresh layout, with arguments passed
 * through unchanged.
 */
package com.briretec.llm.assistant.main.search.subpage

import com.briretec.llm.assistant.main.network.model.MultiSearchItem
import com.briretec.llm.assistant.main.utils.RecyclerViewExposureTracker
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener

class GuidelineSearchResultListener(val fragment: GuidelineSearchResultFragment): OnLoadMoreListener,
    RecyclerViewExposureTracker.ExposureListener {
    override fun onItemsExposed(exposedItems: MutableList<MultiSearchItem>) {
        fragment.handleItemsExposed(exposedItems);
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        fragment.handleLoadMore(refreshLayout);
    }
}
