/*
 * Builds exposure params for an item whose doc id is given separately. Position and type come from
 * the ItemViewTag, and question id and tab come from the hosting activity's intent, falling back
 * to empty strings.
 */
package com.briretec.llm.assistant.main.search.subpage

import com.briretec.llm.assistant.main.network.model.ArticleType
import com.briretec.llm.assistant.main.search.ItemViewTag

/** Fills the exposure tracking params of an item, with question id and tab from the activity intent. */
internal class ExposureQuestionTracker(
    private val fragment: SearchResultTypeFragment,
    private val docId: String,
    private val tag: ItemViewTag?,
) : Function1<MutableMap<String, String>, Unit> {
    override fun invoke(p1: MutableMap<String, String>) {
        val trackExposure = p1
        trackExposure.putAll(fragment.trackParams)
        trackExposure["docid"] = docId
        // The tag must be non-null here, and the next line reuses it through the smart cast.
        // Unlike ExposureDocTracker, the type is stored under the key "type".
        trackExposure["index"] = tag!!.position.toString()
        trackExposure["type"] = ArticleType.fromOrdinal(tag.itemType).value
        trackExposure["question_id"] = fragment.activity?.intent?.getStringExtra("ut_question_id") ?: ""
        trackExposure["tab"] = fragment.activity?.intent?.getStringExtra("ut_tab") ?: ""
    }

}
