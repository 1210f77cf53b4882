/*
 * Passes a tapped illness suggestion and its position directly to the fragment's suggestClick
 * handler.
 */
package com.briretec.llm.assistant.main.search.subpage

class SearchResultTypeFragmentIllnessSuggestClick(
    private val fragment: SearchResultTypeFragment,
) : Function2<String, Int, Unit> {
    override fun invoke(suggest: String, pos: Int) {
        fragment.suggestClick(suggest, pos)
    }
}
