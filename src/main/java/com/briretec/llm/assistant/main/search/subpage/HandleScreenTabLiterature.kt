/*
 * Applies a sort choice from the screening menu to literature results. It closes the menu,
 * relabels tab 0, and stores both sort keys on the view model's shared literature condition. It
 * then reruns the search and rechecks collection status, and finally hands only the time sort to
 * the optional callback.
 */
package com.briretec.llm.assistant.main.search.subpage

import com.briretec.llm.assistant.main.search.popup.SearchScreenMenu

internal class HandleScreenTabLiterature(
    private val ssmSearchScreen: SearchScreenMenu,
    private val viewModel: SearchResultTypeViewModel,
    private val onSortClick: ((String?) -> Unit)?
) : (String?, String?, String) -> Unit {
    override fun invoke(timeSort: String?, impactFactorSort: String?, tabName: String) {
        ssmSearchScreen.dismiss()
        ssmSearchScreen.updateTabName(tabName, 0)
        viewModel.run {
            val searchCondition = literatureSearchInData
            searchCondition.timeSort = timeSort
            searchCondition.impactFactorSort = impactFactorSort
            // Resets paging so a new sort always starts from the first page.
            searchCondition.pageNo = 1
            this.searchLiterature(searchCondition)
            viewModel.judgeCollectionStatus()
        }
        onSortClick?.invoke(timeSort)
    }
}
