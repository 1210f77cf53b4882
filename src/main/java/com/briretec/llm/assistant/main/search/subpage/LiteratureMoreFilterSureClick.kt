/*
 * Handles confirmation of the more-filter dialog. It merges the chosen condition groups into the
 * fragment's shared search conditions and restarts the search from page one. It then logs a click
 * whose parameters come from LiteratureMoreFilterTrackClicked.
 */
package com.briretec.llm.assistant.main.search.subpage

import com.briretec.llm.assistant.main.network.model.KeyValueIntegrateOutData
import com.briretec.llm.assistant.main.utils.trackClicked

internal class LiteratureMoreFilterSureClick(
    private val fragment: LiteratureSearchResultFragment,
) : Function1<List<KeyValueIntegrateOutData>?, Unit> {

    override fun invoke(data: List<KeyValueIntegrateOutData>?) {
        // The cast throws if the dialog passes null instead of a list.
        val list = data as List<KeyValueIntegrateOutData>
        fragment.viewModel.combinationCondition(fragment.searchScreenConditionData, list)
        fragment.viewModel.search(fragment.searchScreenConditionData.also { it.pageNo = 1 })
        fragment.PAGE_NAME.trackClicked(
            "/BrireTecMall.ali_dr.list_filter_paper_more_clk",
            paramsBuilder = LiteratureMoreFilterTrackClicked(fragment),
            spm = "a2jk0e.list.filter_paper_more.clk",
        )
    }
}
