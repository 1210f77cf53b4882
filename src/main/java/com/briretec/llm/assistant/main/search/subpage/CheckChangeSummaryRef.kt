/*
 * Wraps the fragment's summary check-change handler as a Boolean function value and passes the
 * flag straight through.
 */
package com.briretec.llm.assistant.main.search.subpage

private class CheckChangeSummaryRef(private val fragment: LiteratureSearchResultFragment) :
    (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
        fragment.onCheckChangeSummary(p1)
    }
}
