/*
 * Calls the bound fragment's onClickSummaryMore with the given Boolean, acting as a one-argument
 * function reference. invoke casts the stored receiver back to the fragment type.
 */
package com.briretec.llm.assistant.main.search.subpage

import kotlin.jvm.internal.FunctionReferenceImpl

internal class GuidelineSearchResultFragmentInitView7(obj: GuidelineSearchResultFragment) :
    FunctionReferenceImpl(
        1,
        obj,
        GuidelineSearchResultFragment::class.java,
        "onClickSummaryMore",
        "onClickSummaryMore(Z)V",
        0
    ),
    Function1<Boolean, Unit> {
    override fun invoke(p1: Boolean) {
        (this.receiver as GuidelineSearchResultFragment).onClickSummaryMore(p1)
    }
}
