/*
 * Adapts a no-argument callback to the fragment's restartSummary.
 */
package com.briretec.llm.assistant.main.search.subpage

internal class LiteratureSummaryRestartReference(
    private val fragment: LiteratureSearchResultFragment,
) : Function0<Unit> {

    override fun invoke() {
        fragment.restartSummary()
    }
}
