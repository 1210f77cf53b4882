/*
 * Forwards a tapped suggestion text and its list position unchanged to the fragment's
 * suggestClick.
 */
package com.briretec.llm.assistant.main.search.subpage

class SearchResultTypeFragmentInitRegisterSuggestClick(private val fragment: SearchResultTypeFragment) :
    Function2<String, Int, Unit> {
    override fun invoke(suggest: String, pos: Int) {
        fragment.suggestClick(suggest, pos)
    }
}
