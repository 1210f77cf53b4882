/*
 * Adapts a GuidelineSearchResultFragment into a zero-argument function. Invoking it casts the
 * bound receiver and calls onAiSummaryViewRefresh, so any other receiver throws
 * ClassCastException.
 */
package com.briretec.llm.assistant.main.search.subpage

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

internal class AiSummaryViewRefreshFunction(
    p0: Any?
) : FunctionReferenceImpl(0, p0, GuidelineSearchResultFragment::class.java, "onAiSummaryViewRefresh", "onAiSummaryViewRefresh()V", 0),
    Function0<Unit> {
    override fun invoke() {
        (this.receiver as GuidelineSearchResultFragment).onAiSummaryViewRefresh()
    }

}
