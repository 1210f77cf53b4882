/*
 * Acts as a zero-argument function reference bound to the given fragment. On each invoke, the
 * stored receiver is cast back to the fragment and cancelSummary is called.
 */
package com.briretec.llm.assistant.main.search.subpage

import kotlin.jvm.internal.FunctionReferenceImpl

internal class GuidelineSearchResultFragmentInitView8(obj: GuidelineSearchResultFragment) :
    FunctionReferenceImpl(
        0,
        obj,
        GuidelineSearchResultFragment::class.java,
        "cancelSummary",
        "cancelSummary()V",
        0
    ),
    Function0<Unit> {
    override fun invoke() {
        (this.receiver as GuidelineSearchResultFragment).cancelSummary()
    }
}
