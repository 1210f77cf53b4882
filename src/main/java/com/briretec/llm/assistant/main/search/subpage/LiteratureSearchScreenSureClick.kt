/*
 * Applies a confirmed filter-menu selection. The second argument decides how the first is read: 1
 * for a publication-year list, 2 for condition groups, and any other value changes nothing. Each
 * handled case updates the shared searchScreenConditionData, reruns the search from page one and
 * logs its own click. Every call, handled or not, then asks the view model to recheck the
 * collection status of the current keyword and filter combination for collectId.
 */
package com.briretec.llm.assistant.main.search.subpage

import com.briretec.llm.assistant.main.network.model.CollectionSaveInData
import com.briretec.llm.assistant.main.network.model.KeyValueIntegrateOutData
import com.briretec.llm.assistant.main.network.model.KeyValueItemData
import com.briretec.llm.assistant.main.utils.trackClicked
import com.taobao.selvodor.common.CollectionTypeEnum

internal class LiteratureSearchScreenSureClick(
    private val fragment: LiteratureSearchResultFragment,
) : Function2<Any?, Int, Unit> {

    override fun invoke(p1: Any?, p2: Int) {
        when (p2) {
            1 -> {
                val yearList = p1 as List<KeyValueItemData>
                // An empty list clears both dates, removing the publication-time filter.
                if (yearList.isEmpty()) {
                    fragment.searchScreenConditionData.publicationStartDate = null
                    fragment.searchScreenConditionData.publicationEndDate = null
                } else {
                    // A missing startYear or endYear entry leaves that bound null; for example, a
                    // list holding only endYear sets the start to null and keeps the end.
                    val startYear = yearList.find { it.name == "startYear" }?.value
                    val endYear = yearList.find { it.name == "endYear" }?.value
                    fragment.searchScreenConditionData.publicationStartDate = startYear
                    fragment.searchScreenConditionData.publicationEndDate = endYear
                }
                // pageNo is reset to 1 so the new search starts from the first page instead of the
                // page last loaded.
                fragment.viewModel.search(fragment.searchScreenConditionData.also { it.pageNo = 1 })
                fragment.PAGE_NAME.trackClicked(
                    "/BrireTecMall.ali_dr.list_filter_pub_paper_clk",
                    paramsBuilder = LiteratureSearchScreenPubTrackClicked(fragment),
                    spm = "a2jk0e.list.filter_pub_paper.clk",
                )
            }
            2 -> {
                val list = p1 as List<KeyValueIntegrateOutData>
                fragment.viewModel.combinationCondition(fragment.searchScreenConditionData, list)
                fragment.viewModel.search(fragment.searchScreenConditionData.also { it.pageNo = 1 })
                fragment.PAGE_NAME.trackClicked(
                    "/BrireTecMall.ali_dr.list_filter_paper_type_clk",
                    paramsBuilder = LiteratureSearchScreenTypeTrackClicked(fragment),
                    spm = "a2jk0e.list.filter_paper_type.clk",
                )
            }
            else -> {
                // do nothing
            }
        }
        // Runs after the branch so the collection check sees the conditions just applied;
        // unhandled indexes still trigger it.
        fragment.viewModel.judgeCollectionStatus(
            collectionSaveInData = CollectionSaveInData(
                collectionType = CollectionTypeEnum.GUIDE_SEARCH.type,
                bizId = fragment.searchScreenConditionData.keyword,
                collectionPageParamData = fragment.viewModel
                    .combinationCollectionSaveInData(fragment.searchScreenConditionData),
                collectionPageParamDataType = fragment.viewModel.model,
            ),
            collectId = fragment.collectId,
        )
    }
}
