package com.briretec.llm.assistant.main.search.subpage

/** Fills the click tracking params with the fragment's common params. */
internal class ClickedTrackParams(
    private val fragment: SearchResultTypeFragment,
) : Function1<MutableMap<String, String>, Unit> {
    override fun invoke(p1: MutableMap<String, String>) {
        val trackClicked = p1
        // Only the common params are added; no item keys are set for this click.
        trackClicked.putAll(fragment.trackParams)
    }

}
