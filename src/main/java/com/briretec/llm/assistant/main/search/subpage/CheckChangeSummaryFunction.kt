/*
 * Adapts a GuidelineSearchResultFragment into a one-argument Boolean function. Invoking it casts
 * the bound receiver and passes the flag to onCheckChangeSummary unchanged.
 */
package com.briretec.llm.assistant.main.search.subpage

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

internal class CheckChangeSummaryFunction(
    p0: Any?
) : FunctionReferenceImpl(1, p0, GuidelineSearchResultFragment::class.java, "onCheckChangeSummary", "onCheckChangeSummary(Z)V", 0),
    Function1<Boolean, Unit> {
    override fun invoke(p1: Boolean) {
        (this.receiver as GuidelineSearchResultFragment).onCheckChangeSummary(p1)
    }

}
