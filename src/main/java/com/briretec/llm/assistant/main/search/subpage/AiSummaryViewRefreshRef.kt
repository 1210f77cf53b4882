/*
 * Adapts the fragment's AI summary refresh handler into a no-argument function value.
 */
package com.briretec.llm.assistant.main.search.subpage

private class AiSummaryViewRefreshRef(private val fragment: LiteratureSearchResultFragment) :
    () -> Unit {
    override fun invoke() {
        fragment.onAiSummaryViewRefresh()
    }

}
