/*
 * Fills click params for a document tapped under the answer activity: the fragment's common
 * params, then doc id, list position and type, then question id and tab from the activity's intent
 * extras. A missing value, or no attached activity, becomes an empty string.
 */
package com.briretec.llm.assistant.main.search.subpage

import com.briretec.llm.assistant.main.network.model.MultiSearchItem

/** Fills the click tracking params of a document item on the answer page. */
internal class DocClickQaTracker(
    private val fragment: SearchResultTypeFragment,
    private val item: MultiSearchItem,
    private val position: Int,
) : Function1<MutableMap<String, String>, Unit> {
    override fun invoke(p1: MutableMap<String, String>) {
        val trackClicked = p1
        trackClicked.putAll(fragment.trackParams)
        trackClicked["docid"] = item.docId ?: ""
        trackClicked["index"] = position.toString()
        trackClicked["doc_type"] = item.docType
        trackClicked["question_id"] = fragment.activity?.intent?.getStringExtra("ut_question_id") ?: ""
        trackClicked["tab"] = fragment.activity?.intent?.getStringExtra("ut_tab") ?: ""
    }

}
