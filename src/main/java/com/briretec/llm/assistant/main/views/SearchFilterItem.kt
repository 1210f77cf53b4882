package com.briretec.llm.assistant.main.views

import com.briretec.llm.assistant.main.network.model.KeyValueItemData

/**
 * One choice of the input page's search filters (publish date, journal class, guideline type):
 * the label shown on its chip and the value sent with the search.
 */
data class SearchFilterItem(val name: String, val value: String) {
    companion object {
        fun from(conditions: List<KeyValueItemData>?): List<SearchFilterItem> =
            conditions.orEmpty().map { SearchFilterItem(it.name.orEmpty(), it.value) }
    }
}
