/*
 * Returns a new SearchSummaryResult built with its no-argument constructor every time it is
 * invoked.
 */
package com.briretec.llm.assistant.main.qa

import com.briretec.llm.assistant.main.network.model.SearchSummaryResult

internal object SummaryResultFactory : Function0<SearchSummaryResult> {
    override fun invoke(): SearchSummaryResult {
        return SearchSummaryResult()
    }
}
