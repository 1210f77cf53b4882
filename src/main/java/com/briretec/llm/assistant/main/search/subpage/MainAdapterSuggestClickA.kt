package com.briretec.llm.assistant.main.search.subpage

/** Forwards suggestion clicks of the main adapter to the fragment. */
internal class MainAdapterSuggestClickA(
    private val fragment: SearchResultTypeFragment,
) : Function2<String, Int, Unit> {
    override fun invoke(text: String, index: Int) {
        // Text and index pass through unchanged; all handling lives in the fragment.
        fragment.suggestClick(text, index)
    }

}
