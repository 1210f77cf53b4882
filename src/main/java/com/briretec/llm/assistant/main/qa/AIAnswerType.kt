/*
 * Lists the answer modes, each with a type string, a display label, an index and a description.
 * MULTI_SEARCH uses "ALL", while the other modes reuse ArticleType values. fromType scans values()
 * and returns null for an unknown string. all() gives the fixed order but needs an instance to
 * call.
 */
package com.briretec.llm.assistant.main.qa

import com.briretec.llm.assistant.main.network.model.ArticleType

enum class AIAnswerType(
    val type: String,
    val text: String,
    val index: Int,
    val desc: String
) {
    MULTI_SEARCH(
        "ALL",
        "综合问答",
        0,
        "引用权威文献和指南知识库，全面回答各类医疗问题"
    ),
    LITERATURE(
        ArticleType.LITERATURE.value,
        "科研综述",
        1,
        "引用权威文献资料，涵盖临床和基础研究"
    ),
    GUIDELINE(
        ArticleType.GUIDELINE.value,
        "临床循证",
        2,
        "面向临床诊疗问题，引用国内外权威指南"
    );

    companion object {
        fun fromType(type: String): AIAnswerType? {
            return values().find { it.type == type }
        }
    }

    fun all(): List<AIAnswerType> = listOf(
        MULTI_SEARCH, LITERATURE, GUIDELINE
    )
}
