/*
 * Turns the fragment's share handling into a ShareType function value and forwards each chosen
 * share type unchanged.
 */
package com.briretec.llm.assistant.main.search.subpage

import com.briretec.llm.assistant.main.share.ShareType

private class HandleShareRef(private val fragment: LiteratureSearchResultFragment) :
    (ShareType) -> Unit {
    override fun invoke(p1: ShareType) {
        fragment.handleShare(p1)
    }
}
