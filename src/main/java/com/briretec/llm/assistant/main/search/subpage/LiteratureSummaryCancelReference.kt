/*
 * Adapts a no-argument callback to the fragment's cancelSummary.
 */
package com.briretec.llm.assistant.main.search.subpage

internal class LiteratureSummaryCancelReference(
    private val fragment: LiteratureSearchResultFragment,
) : Function0<Unit> {

    override fun invoke() {
        fragment.cancelSummary()
    }
}
