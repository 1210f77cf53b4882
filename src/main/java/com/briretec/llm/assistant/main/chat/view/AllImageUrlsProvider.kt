package com.briretec.llm.assistant.main.chat.view

import com.briretec.llm.assistant.main.chat.plugin.ChatMarkwonAdapter

internal class AllImageUrlsProvider(
    private val adapter: ChatMarkwonAdapter,
) : () -> List<String> {
    /**
     * Reads adapter.getAllImgUrls() on every call, so callers get the adapter's current list.
     */
    override fun invoke(): List<String> {
        return adapter.getAllImgUrls()
    }
}
