/*
 * Produces the listener MultiSearchResultAdapter calls when a result item is tapped. The listener
 * checks which activity hosts the fragment and sends a click event with the page, event name and
 * spm that match it. It fills the event's params through DocClickTracker or DocClickQaTracker. It
 * then opens the item through handleJump. Under any other host nothing is tracked, but the item
 * still opens.
 */
package com.briretec.llm.assistant.main.search.subpage

import com.briretec.llm.assistant.main.qa.AIAnswerActivity
import com.briretec.llm.assistant.main.search.SearchResultTypeActivity
import com.briretec.llm.assistant.main.search.SearchType
import com.briretec.llm.assistant.main.search.recycerview.MultiSearchResultAdapter
import com.briretec.llm.assistant.main.search.recycerview.handleJump
import com.briretec.llm.assistant.main.utils.trackClicked
import com.taobao.selvodor.statistics.JKSpmUtil

/** Creates the item click listener that tracks the click by host page and then opens the item. */
internal class OnItemClickListenerFactory(
    private val fragment: SearchResultTypeFragment,
) : Function0<MultiSearchResultAdapter.OnItemClickListener> {
    override fun invoke(): MultiSearchResultAdapter.OnItemClickListener {
        val method = MultiSearchResultAdapter.OnItemClickListener { item, position ->
            if (fragment.activity is SearchResultTypeActivity) {
                // Names are built from spmB(). For example, "x" gives the event
                // "/BrireTecMall.ali_dr.x_doc_overview_link_clk".
                trackClicked(
                    "/BrireTecMall.ali_dr." + fragment.spmB(),
                    "/BrireTecMall.ali_dr." + "${fragment.spmB()}_doc_overview_link_clk",
                    spm = "${JKSpmUtil.SPM_A}" + ".${fragment.spmB()}.doc_overview_link.clk",
                ) {
                    DocClickTracker(fragment, item, position).invoke(this)
                }
            } else if (fragment.activity is AIAnswerActivity) {
                // Under the answer activity the page, event and spm are fixed strings rather than
                // built from spmB().
                trackClicked(
                    "/BrireTecMall.ali_dr.qa",
                    "/BrireTecMall.ali_dr.qa_doc_clk",
                    spm = "a2jk0e.qa.doc.clk",
                ) {
                    DocClickQaTracker(fragment, item, position).invoke(this)
                }
            }

            // The source label is "qa_search_result" when the search type is QUESTION_ANSWER and
            // "search_result" otherwise.
            item.handleJump(if (fragment.viewModel.mSearchType == SearchType.QUESTION_ANSWER) "qa_search_result" else "search_result")
        }
        return method
    }

}
