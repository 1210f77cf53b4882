/*
 * Connects SmartRefresh load-more callbacks and RecyclerView exposure callbacks to the fragment,
 * so one object can be registered for both. Each callback forwards its argument to the matching
 * fragment method without changing it.
 */
package com.briretec.llm.assistant.main.search.subpage

import com.briretec.llm.assistant.main.utils.RecyclerViewExposureTracker
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener

class LiteratureSearchResultFragmentListener(val fragment: LiteratureSearchResultFragment)
    :
    OnLoadMoreListener,
    RecyclerViewExposureTracker.ExposureListener {
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        fragment.loadMore(refreshLayout)
    }

    override fun onItemsExposed(items: MutableList<Any>) {
        fragment.exposeItems(items)
    }
}
