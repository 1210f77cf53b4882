/*
 * Builds exposure params for a document view from its ItemViewTag: the fragment's common params,
 * then id, type name and position. Any extra entries in the tag go in last and replace earlier
 * keys.
 */
package com.briretec.llm.assistant.main.search.subpage

import com.briretec.llm.assistant.main.network.model.ArticleType
import com.briretec.llm.assistant.main.search.ItemViewTag

/** Fills the exposure tracking params of a document item. */
internal class ExposureDocTracker(
    private val fragment: SearchResultTypeFragment,
    private val tag: ItemViewTag?,
) : Function1<MutableMap<String, String>, Unit> {
    override fun invoke(p1: MutableMap<String, String>) {
        val trackExposure = p1
        trackExposure.putAll(fragment.trackParams)
        trackExposure["docid"] = tag!!.docId
        // itemType holds an ordinal, which is turned back into that ArticleType's string value.
        trackExposure["doc_type"] = ArticleType.fromOrdinal(tag.itemType).value
        trackExposure["index"] = tag.position.toString()
        tag.ext?.let { trackExposure.putAll(it) }
    }

}
