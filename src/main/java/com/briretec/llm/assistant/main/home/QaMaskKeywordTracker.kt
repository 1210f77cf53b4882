/*
 * Writes the held keyword into the caller's map in place and sets has_audio and img_count to zero,
 * overwriting any existing entries.
 */
package com.briretec.llm.assistant.main.home

private class QaMaskKeywordTracker(private val keyword: String) : (MutableMap<String, String>) -> Unit {
    override fun invoke(baseParams: MutableMap<String, String>) {
        baseParams["keyword"] = keyword
        baseParams["has_audio"] = "0"
        baseParams["img_count"] = "0"
    }
}
