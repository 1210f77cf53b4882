/*
 * Passes the received boolean unchanged to the fragment's onClickSummaryMore.
 */
package com.briretec.llm.assistant.main.search.subpage

internal class LiteratureSummaryMoreReference(
    private val fragment: LiteratureSearchResultFragment,
) : Function1<Boolean, Unit> {

    override fun invoke(p1: Boolean) {
        fragment.onClickSummaryMore(p1)
    }
}
