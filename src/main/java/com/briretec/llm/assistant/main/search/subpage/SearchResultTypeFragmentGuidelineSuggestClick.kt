/*
 * Passes a tapped guideline suggestion and its position straight to the fragment's suggestClick
 * handler.
 */
package com.briretec.llm.assistant.main.search.subpage

class SearchResultTypeFragmentGuidelineSuggestClick(
    private val fragment: SearchResultTypeFragment,
) : Function2<String, Int, Unit> {
    override fun invoke(suggest: String, pos: Int) {
        fragment.suggestClick(suggest, pos)
    }
}
