/*
 * Defines the search categories: each has a type key for matching, a display label, a position
 * index and a subName. fromType maps a type key back to its category.
 */
package com.briretec.llm.assistant.main.search

import com.briretec.llm.assistant.main.network.model.ArticleType

enum class SearchType(
    val type: String,
    val text: String,
    val index: Int,
    val subName: String
) {
    MULTI_SEARCH("MULTI", "综合", 0, "all"),
    LITERATURE(ArticleType.LITERATURE.value, "文献", 1, "paper"),
    GUIDELINE(ArticleType.GUIDELINE.value, "指南", 2, "guideline"),
    DISEASE(ArticleType.DISEASE.value, "疾病", 3, "disease"),
    DRUG(ArticleType.DRUG.value, "药品", 4, "drug"),
    QUESTION_ANSWER("QUESTION_ANSWER", "问答", 5, "qa");

    companion object {
        /**
         * Scans entries in declaration order and returns the first one whose type equals the
         * argument; an unknown key gives null.
         */
        fun fromType(type: String): SearchType? {
            for (searchType in entries) {
                if (searchType.type == type) {
                    return searchType
                }
            }
            return null
        }
    }
}
