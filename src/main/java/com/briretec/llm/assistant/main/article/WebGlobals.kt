/*
 * Shared name and key strings for web local storage.
 */
package com.briretec.llm.assistant.main.article

object WebGlobals {
    val webSpName = "webLocalStorage"
    val feedLastReadTimeKey = "feed_last_read_time"
}
