/*
 * Suggestion response whose list of result strings may be null.
 */
package com.briretec.llm.assistant.main.network.model

class MultiSearchSuggestOutData(
    val result: List<String>?
) : BaseOutData()
