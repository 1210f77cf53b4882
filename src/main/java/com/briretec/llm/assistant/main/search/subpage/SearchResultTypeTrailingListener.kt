/*
 * Connects the adapter's trailing load trigger to the view model, requesting more list data with
 * isLoadMore set to true.
 */
package com.briretec.llm.assistant.main.search.subpage

import com.chad.library.adapter4.loadState.trailing.TrailingLoadStateAdapter

class SearchResultTypeTrailingListener(
    private val fragment: SearchResultTypeFragment,
) : TrailingLoadStateAdapter.OnTrailingListener {
    override fun onLoad() {
        fragment.viewModel.requestListData(isLoadMore = true)
    }

    override fun onFailRetry() {
        TODO("Not yet implemented")
    }
}
