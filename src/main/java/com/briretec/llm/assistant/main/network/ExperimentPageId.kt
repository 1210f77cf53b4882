/*
 * Page id strings sent in experiment requests. Several activities can share one id.
 */
package com.briretec.llm.assistant.main.network

/**
 * 实验桶页面定义
 */
object ExperimentPageId {
    const val HOME = "home"

    const val SEARCH = "search"

    const val RECOMMEND = "recommend"

    const val QA = "qa"

    const val DETAIL = "detail"

    const val KNOWLEDGE = "knowledge"

    const val READ = "read"
}
