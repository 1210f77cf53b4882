/*
 * Adapts a GuidelineSearchResultFragment into a function taking a ShareType. Invoking it casts the
 * bound receiver and forwards the share type to handleShare, and any other receiver throws
 * ClassCastException.
 */
package com.briretec.llm.assistant.main.search.subpage

import com.briretec.llm.assistant.main.share.ShareType
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

internal class HandleShareFunction(
    p0: Any?
) : FunctionReferenceImpl(1, p0, GuidelineSearchResultFragment::class.java, "handleShare", "handleShare(Lcom/briretec/llm/assistant/main/share/ShareType;)V", 0),
    Function1<ShareType, Unit> {
    override fun invoke(p1: ShareType) {
        (this.receiver as GuidelineSearchResultFragment).handleShare(p1)
    }

}
