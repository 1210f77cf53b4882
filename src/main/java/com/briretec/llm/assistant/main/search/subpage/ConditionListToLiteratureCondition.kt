/*
 * Writes a screening list, flattened by toConditionString, into the conditionListVals field of the
 * literature search condition passed in at construction.
 */
package com.briretec.llm.assistant.main.search.subpage

import com.briretec.llm.assistant.main.network.model.LiteratureSearchInData
import com.briretec.llm.assistant.main.network.model.ScreenListInData
import com.briretec.llm.assistant.main.network.model.toConditionString

internal class ConditionListToLiteratureCondition(
    private val searchScreenConditionData: LiteratureSearchInData
) : (List<ScreenListInData>) -> Unit {
    override fun invoke(it: List<ScreenListInData>) {
        // Replaces any earlier value in place, so later searches using the same condition object
        // carry this filter string.
        searchScreenConditionData.conditionListVals = it.toConditionString()
    }
}
