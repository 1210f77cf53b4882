/*
 * Applies a sort choice from the screening menu to guideline results. It closes the menu, relabels
 * tab 0, and stores both sort keys on the view model's shared guideline condition. It then reruns
 * the search and rechecks collection status, and finally passes only the time sort to the optional
 * callback.
 */
package com.briretec.llm.assistant.main.search.subpage

import com.briretec.llm.assistant.main.search.popup.SearchScreenMenu

internal class HandleScreenTabGuideline(
    private val ssmSearchScreen: SearchScreenMenu,
    private val viewModel: SearchResultTypeViewModel,
    private val onSortClick: ((String?) -> Unit)?
) : (String?, String?, String) -> Unit {
    override fun invoke(timeSort: String?, impactFactorSort: String?, tabName: String) {
        ssmSearchScreen.dismiss()
        ssmSearchScreen.updateTabName(tabName, 0)
        viewModel.run {
            val guidelineSearchInData = guideSearchInData
            guidelineSearchInData.timeSort = timeSort
            guidelineSearchInData.impactFactorSort = impactFactorSort
            // Resets paging so a new sort always starts from the first page.
            guidelineSearchInData.pageNo = 1
            this.searchGuideline(guidelineSearchInData)
            viewModel.judgeCollectionStatus()
        }
        onSortClick?.invoke(timeSort)
    }
}
