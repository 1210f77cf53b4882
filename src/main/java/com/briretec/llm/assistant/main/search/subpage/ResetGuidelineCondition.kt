/*
 * Clears the guideline filters held on a shared condition object by setting each one to null. Sort
 * keys, keyword and page number are left as they are.
 */
package com.briretec.llm.assistant.main.search.subpage

import com.briretec.llm.assistant.main.network.model.GuidelineSearchInData

internal class ResetGuidelineCondition(
    private val searchScreenConditionData: GuidelineSearchInData
) : () -> Unit {
    override fun invoke() {
        searchScreenConditionData.subjectList = null
        searchScreenConditionData.languageList = null
        searchScreenConditionData.publisherNameList = null
        searchScreenConditionData.type = null
        searchScreenConditionData.impactFactorVal = null
        searchScreenConditionData.nationList = null
        // This also drops the flattened string that ConditionListToGuidelineCondition writes.
        searchScreenConditionData.conditionListVals = null
    }
}
