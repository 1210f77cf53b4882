/*
 * Clears every literature filter on a shared condition object by nulling each field. This covers
 * type, language, date range, region, partition and journal. Sort keys, keyword and page number
 * are not touched, so a following search keeps its ordering and paging.
 */
package com.briretec.llm.assistant.main.search.subpage

import com.briretec.llm.assistant.main.network.model.LiteratureSearchInData

internal class ResetLiteratureCondition(
    private val searchScreenConditionData: LiteratureSearchInData
) : () -> Unit {
    override fun invoke() {
        searchScreenConditionData.fullTextSearchType = null
        searchScreenConditionData.jcrType = null
        searchScreenConditionData.languageList = null
        searchScreenConditionData.references = null
        searchScreenConditionData.researchType = null
        searchScreenConditionData.literatureType = null
        searchScreenConditionData.researchMethod = null
        searchScreenConditionData.impactFactorVal = null
        // Both date bounds are cleared together, so no half-open date range is left behind.
        searchScreenConditionData.publicationStartDate = null
        searchScreenConditionData.publicationEndDate = null
        searchScreenConditionData.nationList = null
        searchScreenConditionData.casPartitionList = null
        searchScreenConditionData.journalList = null
        // This also drops the flattened string that ConditionListToLiteratureCondition writes.
        searchScreenConditionData.conditionListVals = null
    }
}
