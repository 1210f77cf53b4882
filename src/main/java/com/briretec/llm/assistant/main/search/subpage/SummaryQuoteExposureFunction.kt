/*
 * Adapts a GuidelineSearchResultFragment into a function taking the list of exposed search items.
 * Invoking it casts the bound receiver and passes the same list to onSummaryQuoteExposure.
 */
package com.briretec.llm.assistant.main.search.subpage

import com.briretec.llm.assistant.main.network.model.MultiSearchItem
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

internal class SummaryQuoteExposureFunction(
    p0: Any?
) : FunctionReferenceImpl(1, p0, GuidelineSearchResultFragment::class.java, "onSummaryQuoteExposure", "onSummaryQuoteExposure(Ljava/util/List;)V", 0),
    Function1<MutableList<MultiSearchItem>, Unit> {
    override fun invoke(p1: MutableList<MultiSearchItem>) {
        (this.receiver as GuidelineSearchResultFragment).onSummaryQuoteExposure(p1)
    }

}
