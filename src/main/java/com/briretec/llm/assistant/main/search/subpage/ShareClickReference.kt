/*
 * Wraps the fragment's onShareClick as a two-argument callback and passes the share type and
 * content through unchanged.
 */
package com.briretec.llm.assistant.main.search.subpage

import com.briretec.llm.assistant.main.share.ShareType
import com.briretec.llm.assistant.main.share.ShareUtils

/** Forwards share clicks to the fragment. */
internal class ShareClickReference(
    private val fragment: SearchResultTypeFragment,
) : Function2<ShareType, ShareUtils.ShareContent, Unit> {
    override fun invoke(p1: ShareType, p2: ShareUtils.ShareContent) {
        val shareType = p1
        val content = p2
        fragment.onShareClick(shareType, content)
    }

}
