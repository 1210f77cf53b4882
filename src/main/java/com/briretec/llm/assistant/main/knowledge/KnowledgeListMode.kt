/*
 * Mode passed to KnowledgeContentListFragment.newInstance; the search screen passes SEARCH.
 */
package com.briretec.llm.assistant.main.knowledge

enum class KnowledgeListMode {
    LIST,
    SEARCH,
}
